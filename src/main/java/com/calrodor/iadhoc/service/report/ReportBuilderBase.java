/*
 * Reads Pentaho report elements back into thin model objects. applyStyles copies every style
 * property that is set on a style sheet into a ThinFormat. buildLabels uses it to turn label and
 * message elements into ThinLabels. findGeneratedBand searches a band tree depth-first for the
 * band marked as wizard-generated content.
 */
package com.calrodor.iadhoc.service.report;

import com.calrodor.iadhoc.model.ThinFormat;
import com.calrodor.iadhoc.model.ThinLabel;
import com.calrodor.iadhoc.service.style.ColorConverter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.Band;
import org.pentaho.reporting.engine.classic.core.Element;
import org.pentaho.reporting.engine.classic.core.ElementAlignment;
import org.pentaho.reporting.engine.classic.core.style.AbstractStyleSheet;
import org.pentaho.reporting.engine.classic.core.style.ElementStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.TextStyleKeys;
import org.pentaho.reporting.engine.classic.core.style.VerticalTextAlign;
import org.pentaho.reporting.engine.classic.core.style.resolver.SimpleStyleResolver;

public class ReportBuilderBase {
  /**
   * Only subclasses and classes in this package can create instances.
   */
  protected ReportBuilderBase() {
  }

  public static final String VERSION_TAG = "VERSION";

  /**
   * A null style sheet leaves the format untouched; otherwise each property is read with a null
   * default and copied only when set, so unset properties keep whatever the format already held.
   */
  protected void applyStyles(final ThinFormat format, final AbstractStyleSheet styles) {
    if (styles == null) {
      return;
    }

    // Colors are stored as strings produced by ColorConverter, and alignments by their toString
    // names.
    Color backgroundColor = (Color) styles.getStyleProperty(ElementStyleKeys.BACKGROUND_COLOR, null);
    if (backgroundColor != null) {

      format.setBackgroundColorStr(ColorConverter.INSTANCE.formatColor(backgroundColor));
    }

    ElementAlignment alignment = (ElementAlignment) styles.getStyleProperty(ElementStyleKeys.ALIGNMENT, null);
    if (alignment != null) {

      format.setHorizontalAlignmentName(alignment.toString());
    }

    Boolean isBold = (Boolean) styles.getStyleProperty(TextStyleKeys.BOLD, null);
    if (isBold != null) {
      format.setFontBold(isBold);
    }

    Color fontColor = (Color) styles.getStyleProperty(ElementStyleKeys.PAINT, null);
    if (fontColor != null) {
      format.setFontColorStr(ColorConverter.INSTANCE.formatColor(fontColor));
    }

    Boolean fontItalic = (Boolean) styles.getStyleProperty(TextStyleKeys.ITALIC, null);
    if (fontItalic != null) {
      format.setFontItalic(fontItalic);
    }

    String fontname = (String) styles.getStyleProperty(TextStyleKeys.FONT, null);
    if (fontname != null) {
      format.setFontName(fontname);
    }

    Integer fontSize = (Integer) styles.getStyleProperty(TextStyleKeys.FONTSIZE, null);
    if (fontSize != null) {
      format.setFontSize(fontSize);
    }

    Boolean fontStrike = (Boolean) styles.getStyleProperty(TextStyleKeys.STRIKETHROUGH, null);
    if (fontStrike != null) {
      format.setFontStrikethrough(fontStrike);
    }

    Boolean fontUnderline = (Boolean) styles.getStyleProperty(TextStyleKeys.UNDERLINED, null);
    if (fontUnderline != null) {
      format.setFontUnderline(fontUnderline);
    }

    VerticalTextAlign verticalAlignment = (VerticalTextAlign) styles.getStyleProperty(
        TextStyleKeys.VERTICAL_TEXT_ALIGNMENT, null);
    if (verticalAlignment != null) {
      format.setVerticalAlignmentName(verticalAlignment.toString());
    }
  }

  /**
   * Only elements whose type name is "label" or "message" produce labels; every other element is
   * skipped.
   */
  protected ThinLabel[] buildLabels(Element[] elementArray) {
    List<ThinLabel> labels = new ArrayList<ThinLabel>();
    for (int i = 0; i < elementArray.length; i++) {
      ThinLabel lab = new ThinLabel();
      if ("label".equals(elementArray[i].getElementTypeName())
          || "message".equals(elementArray[i].getElementTypeName())) {
        ThinFormat format = new ThinFormat();
        // The element's style is resolved once and mapped onto a fresh ThinFormat for this label.
        applyStyles(format, SimpleStyleResolver.resolveOneTime(elementArray[i]));
        // The core "value" attribute is cast to String, so a non-string value here would throw
        // ClassCastException.
        lab.setValue((String) elementArray[i].getAttribute(
            "http://reporting.pentaho.org/namespaces/engine/attributes/core", "value"));
        lab.setFormat(format);
        labels.add(lab);
      }

    }
    // Callers get null, not an empty array, when no element matched.
    if (labels.size() == 0) {
      return null;
    } else {
      return labels.toArray(new ThinLabel[labels.size()]);
    }

  }

  /**
   * Checks the band itself first, then its child bands in array order, returning the first marked
   * band or null. Only Boolean.TRUE counts as marked, so a missing marker or the string "true"
   * does not. Example: with unmarked child A holding a marked band, and a marked child B after A,
   * the band inside A is returned.
   */
  protected Band findGeneratedBand(final Band band) {
    final Object marker = band.getAttribute("http://reporting.pentaho.org/namespaces/engine/attributes/wizard",
        "generated-content-marker");
    if (Boolean.TRUE.equals(marker)) {
      return band;
    }

    final Element[] elementArray = band.getElementArray();
    for (int i = 0; i < elementArray.length; i++) {
      final Element element = elementArray[i];
      if (element instanceof Band) {
        final Band tband = (Band) element;
        final Band retval = findGeneratedBand(tband);
        if (retval != null) {
          return retval;
        }
      }
    }
    return null;
  }

}
