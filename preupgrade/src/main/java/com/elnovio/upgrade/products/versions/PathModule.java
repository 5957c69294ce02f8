/*
 * Represents a module that is a plain directory on disk, named after the last element of its path
 * and listing files by scanning that directory.
 */
package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class PathModule implements Module {

  private final Path _root;

  public PathModule(Path root) {
    _root = root;
  }

  @Override
  public String getName() {
    return _root.getFileName().toString();
  }

  @Override
  @NotNull
  public Path getModuleRoot() {
    return _root;
  }

  @Override
  public Collection<String> listFiles(Predicate<String> excludePredicate) throws IOException {
    // A missing path or a regular file yields an empty list instead of being passed to the
    // scanner.
    if (!Files.isDirectory(_root)) {
      return Collections.emptyList();
    }
    return UpgradeCoreFileUtil.scanDirectory(_root, excludePredicate);
  }

  @Override
  public String toString() {
    return "pathmodule: " + getName();
  }
}
