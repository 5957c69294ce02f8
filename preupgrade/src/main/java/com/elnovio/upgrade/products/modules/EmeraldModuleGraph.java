package com.elnovio.upgrade.products.modules;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;
import com.elnovio.upgrade.products.versions.ZipModule;

import java.io.IOException;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a module graph with a flat configuration layout.
 * <p/>
 * Each build is made up of 2 modules:
 * <ol>
 * <li><b>configuration</b>. Customer configuration.</li>
 * <li><b>base</b>. Base module, either a directory or base.zip.</li>
 * </ol>
 */
public class EmeraldModuleGraph extends ModuleGraphBase {

  public EmeraldModuleGraph(@NotNull Path root) throws IOException {
    // Emerald layouts are always flat.
    super(root, buildModuleList(root), true);
  }

  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    Module baseModule;
    Path baseModulePath = root.resolve("modules/base");
    // A base directory takes precedence over base.zip when both exist.
    if (Files.isDirectory(baseModulePath)) {
      baseModule = new PathModule(baseModulePath);
    } else {
      // Fall back to the zipped base module.
      Path zip = root.resolve("modules/base.zip");
      try {
        baseModule = new ZipModule(zip, "base");
      } catch (FileSystemNotFoundException e) {
        // Need to convert to checked exception to throw from method
        throw new IOException(e);
      }
    }

    // Order is configuration first, then base. The configuration module is found by name, and
    // every other module counts as base.
    return ImmutableList.of(
        new PathModule(root.resolve("modules/configuration")),
        baseModule
    );
  }
}
