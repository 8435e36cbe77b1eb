/*
 * Looks up the engine's VerticalTextAlign constants BOTTOM, MIDDLE and TOP by their toString
 * values through a shared instance. The map is filled once in the constructor, and
 * getVerticalAlignment returns null for any other key.
 */
package com.calrodor.iadhoc.service.style;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.style.VerticalTextAlign;

public class VerticalTextAlignConverter {
  public static final VerticalTextAlignConverter INSTANCE = new VerticalTextAlignConverter();


  private final Map<String, VerticalTextAlign> alignments = new HashMap<String, VerticalTextAlign>();

  protected VerticalTextAlignConverter() {
    alignments.put(VerticalTextAlign.BOTTOM.toString(), VerticalTextAlign.BOTTOM);
    alignments.put(VerticalTextAlign.MIDDLE.toString(), VerticalTextAlign.MIDDLE);
    alignments.put(VerticalTextAlign.TOP.toString(), VerticalTextAlign.TOP);
  }

  public VerticalTextAlign getVerticalAlignment(final String key) {
    return alignments.get(key);
  }
}
