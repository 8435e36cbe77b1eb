/*
 * Maps fixed upper-case names to wizard LengthUnit values through a shared instance. getLengthUnit
 * is a case-sensitive lookup that returns null for unknown names. findUnitKey is its reverse: it
 * scans the five entries for an equal unit and returns null when none matches.
 */
package com.calrodor.iadhoc.service.style;

import java.util.HashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.wizard.model.LengthUnit;

public class LengthUnitConverter {
  public static final LengthUnitConverter INSTANCE = new LengthUnitConverter();

  private Map<String, LengthUnit> units = new HashMap<String, LengthUnit>();

  protected LengthUnitConverter() {
    units.put("CM", LengthUnit.CM);
    units.put("INCH", LengthUnit.INCH);
    units.put("PICA", LengthUnit.PICA);
    units.put("PERCENTAGE", LengthUnit.PERCENTAGE);
    units.put("POINTS", LengthUnit.POINTS);
  }

  public LengthUnit getLengthUnit(final String key) {
    return units.get(key);
  }

  @Deprecated
  public String findUnitKey(final LengthUnit unit) {
    for (Map.Entry<String, LengthUnit> longLengthUnitEntry : units.entrySet()) {
      if (longLengthUnitEntry.getValue().equals(unit)) {
        return longLengthUnitEntry.getKey();
      }
    }
    return null;
  }
}
