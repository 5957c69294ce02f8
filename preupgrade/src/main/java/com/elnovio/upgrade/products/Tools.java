/*
 * Holds the Java and Ant installation paths given at construction and returns them unchanged from
 * getJavaHome and getAntHome.
 */
package com.elnovio.upgrade.products;

import java.nio.file.Path;

/**
 * Paths to tools used for upgrades.
 */
public class Tools {
  private final Path _javaPath;
  private final Path _antPath;

  public Tools(Path javaPath, Path antPath) {
    _javaPath = javaPath;
    _antPath = antPath;
  }

  public Path getJavaHome() {
    return _javaPath;
  }

  public Path getAntHome() {
    return _antPath;
  }
}
