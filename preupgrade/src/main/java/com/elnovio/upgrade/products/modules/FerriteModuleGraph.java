package com.elnovio.upgrade.products.modules;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a module graph with the same layout as {@link EmeraldModuleGraph}.
 */
public class FerriteModuleGraph extends EmeraldModuleGraph {

  /**
   * Same module list and flat flag as Emerald; no behaviour is added.
   */
  public FerriteModuleGraph(@NotNull Path root) throws IOException {
    super(root);
  }
}
