package com.elnovio.upgrade.cmdline.util;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class CodeLocationUtil {

  /**
   * The jar file, or the class folder, that the class was loaded from.
   */
  public static Path findCodeLocation(Class<?> type) {
    try {
      return Paths.get(type.getProtectionDomain().getCodeSource().getLocation().toURI());
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  private CodeLocationUtil() {
  }
}
