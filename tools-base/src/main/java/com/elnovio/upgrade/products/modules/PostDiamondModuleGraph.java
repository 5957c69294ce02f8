/*
 * Builds a flat-configuration graph of exactly two modules. The configuration folder comes first,
 * then base, which is read from a directory if one exists and otherwise from base.zip.
 */
package com.elnovio.upgrade.products.modules;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;
import com.elnovio.upgrade.products.versions.ZipModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PostDiamondModuleGraph {

  public static ModuleGraph postDiamondModuleGraph(@NotNull Path root) throws IOException {
    return new ModuleGraphBase(buildModuleList(root), true);
  }

  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    Path baseModulePath = root.resolve("modules/base");
    // The directory is preferred; only when modules/base is not a directory is the zip archive
    // used.
    Module baseModule = Files.isDirectory(baseModulePath) ? new PathModule(baseModulePath) :
      ZipModule.zipModule(root.resolve("modules/base.zip"), "/base", "base");
    // List.of gives a fixed list, with configuration ahead of base.
    return List.of(
      new PathModule(root.resolve("modules/configuration")),
      baseModule);
  }

}
