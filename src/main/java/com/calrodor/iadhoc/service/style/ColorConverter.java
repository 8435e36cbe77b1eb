/*
 * Converts between #rrggbb strings and java.awt.Color. parseColor drops the first character and
 * decodes the rest as hex, so #ff0000 gives red; null or transparent gives null. formatColor drops
 * getRGB's alpha byte, so opaque red becomes #ff0000.
 */
package com.calrodor.iadhoc.service.style;

import java.awt.Color;

public class ColorConverter {
  public static final ColorConverter INSTANCE = new ColorConverter();
  
  private ColorConverter() {
  }
  
  public Color parseColor(final String text) {
    if(text == null) {
      return null;
    }
    if(text.equalsIgnoreCase("transparent")) {
      return null;
    }
    return Color.decode("0x" + text.substring(1));
  }
  
  public String formatColor(final Color c) {
    if(c == null) {
      return null;
    }
    final String value = Integer.toHexString(c.getRGB());
    return "#" + value.substring(2, value.length());
  }
}
