// Stand-in for the host's id helper: a random UUID as text.
package org.pentaho.platform.util;

import java.util.UUID;

public class UUIDUtil {

  private UUIDUtil() {
  }

  public static String getUUIDAsString() {
    return UUID.randomUUID().toString();
  }
}
