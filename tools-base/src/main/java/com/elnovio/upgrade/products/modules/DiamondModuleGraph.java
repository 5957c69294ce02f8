package com.elnovio.upgrade.products.modules;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import javax.xml.stream.XMLStreamException;

import org.jetbrains.annotations.NotNull;

public final class DiamondModuleGraph {

  /**
   * path from the product root to the build.properties
   */
  private static final String BUILD_PROPERTIES = "modules/ant/build.properties";

  /**
   * Diamond graphs are never flat.
   */
  public static ModuleGraph diamondModuleGraph(@NotNull Path root) throws IOException {
    return new ModuleGraphBase(buildModuleList(root), false);
  }

  /**
   * Produce the list of modules present in the product, in topological order. Targeted
   * modules are ordered first.
   */
  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    LinkedHashMultimap<String, String> modules = LinkedHashMultimap.create();

    Path modulesXml = root.resolve("modules");
    // Each subdirectory of modules may contain its own module.xml. All of them feed one shared
    // dependency map.
    try (DirectoryStream<Path> paths = Files.newDirectoryStream(modulesXml)) {
      for (Path path : paths) {
        Path moduleXml = path.resolve("module.xml");
        // Subdirectories without a module.xml are skipped.
        if (Files.isRegularFile(moduleXml)) {
          try (InputStream in = Files.newInputStream(moduleXml)) {
            ModuleParsers.parseDiamondModule(modules, in);
          } catch (XMLStreamException e) {
            throw new IOException(String.format("Failed to parse Diamond module.xml at '%s'",
              moduleXml.toAbsolutePath()), e);
          }
        }
      }
    } catch (DirectoryIteratorException e) {
      // Rethrows the underlying IOException raised during directory iteration.
      throw e.getCause();
    }

    // top sort modules
    String[] targetModules = readTargetModule(root);

    // instantiate Path-based modules: use the top-sorted list
    final List<String> moduleNames = GraphUtil.topologicalSort(modules, targetModules);
    // This is a lazy view that creates PathModules on each access. ModuleGraphBase copies it once
    // into a Vector.
    return Lists.transform(moduleNames, name -> new PathModule(root.resolve("modules").resolve(name)));
    // root.resolve("modules") ~ "modules/"
  }

  /**
   * Read the <code>build.properties</code> file, if available, to determine the names of the modules targeted for
   * the upgrade. If unable to extract a module name, falls back to <code>configuration</code>.
   *
   * @param root The path corresponding to the root of the product
   */
  private static String[] readTargetModule(Path root) throws IOException {
    Path buildProps = root.resolve(BUILD_PROPERTIES);
    // Without build.properties, or without a matching key, the target is "configuration".
    if (Files.isRegularFile(buildProps)) {
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(buildProps)) {
        props.load(in);
      }
      String appName = props.getProperty("gw.app");
      // The key depends on gw.app. Example: gw.app=pc reads gw.pc.targetmodule.
      String target = props.getProperty("gw." + appName + ".targetmodule");
      if (target != null) {
        // Comma-separated with no trimming, so "a, b" yields "a" and " b".
        return target.split(",");
      }
    }
    // return a fairly safe default
    return new String[]{"configuration"};
  }

}
