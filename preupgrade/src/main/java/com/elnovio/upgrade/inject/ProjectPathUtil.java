/*
 * Resolves the project root directory from the intellij.project.root system property.
 */
package com.elnovio.upgrade.inject;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

/**
 * Utility methods resolving project paths.
 */
public class ProjectPathUtil {

  private static final String INTELLIJ_PROJECT_ROOT = "intellij.project.root";

  public static Path getIJProjectRoot() throws IOException {
    Optional<String> property = Optional.ofNullable(System.getProperty(INTELLIJ_PROJECT_ROOT, null));
    // An unset property fails with an IOException that names it, and no default is used; any value
    // that is set goes straight to Paths.get.
    return property.map(value -> Paths.get(value)).orElseThrow(() -> new IOException(String.format("System property %s not set", INTELLIJ_PROJECT_ROOT)));
  }
}
