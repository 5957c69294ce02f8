package com.elnovio.upgrade.products.versions;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface Module {

  /**
   * Name of the module.
   *
   *@return name of the module
   */
  String getName();

  /**
   * Lists the files of the module, skipping those matched by the exclude predicate.
   */
  Collection<String> listFiles(Predicate<String> excludePredicate) throws IOException;

  @NotNull
  Path getModuleRoot();

  /**
   * Relativizes against the parent of the module root, so a path under the root starts with the
   * module's own directory name.
   */
  default Path relativize(Path p) {
      return getModuleRoot().getParent().relativize(p);
  }

  default Path resolve(String file) {
    return getModuleRoot().resolve(file);
  }
}
