/*
 * Builds a module graph by scanning every entry of modules/ for a module.xml and merging each
 * file's dependencies into one multimap. Target modules come from modules/ant/build.properties,
 * and GraphUtil.topologicalSort orders the names from them. Each resulting name becomes a
 * PathModule under modules/, and the layout is not flat.
 */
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

/**
 * Implements a diamond module graph built from the module.xml file of each module directory.
 */
public class DiamondModuleGraph extends ModuleGraphBase {

  public DiamondModuleGraph(@NotNull Path root) throws IOException {
    super(root, buildModuleList(root), false);
  }

  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    LinkedHashMultimap<String, String> modules = LinkedHashMultimap.create();
    Path modulesXml = root.resolve("modules");
    // A missing modules directory makes newDirectoryStream throw an IOException; directory order
    // is unspecified, and it sets the multimap's insertion order.
    try (DirectoryStream<Path> modulesDir = Files.newDirectoryStream(modulesXml)) {
      for (Path path : modulesDir) {
        Path moduleXml = path.resolve("module.xml");
        // Entries without a regular module.xml file are skipped silently.
        if (!Files.isRegularFile(moduleXml))  continue;

        try (InputStream in = Files.newInputStream(moduleXml)) {
          ModuleParsers.parseDiamondModule(modules, in);
        } catch (XMLStreamException e) {
          throw new IOException(String.format("Failed to parse Diamond module.xml at '%s'",
              moduleXml.toAbsolutePath()), e);
        }
      }
    } catch (DirectoryIteratorException e) {
      // Iteration wraps I/O failures in the unchecked DirectoryIteratorException; rethrowing its
      // IOException cause keeps the method's checked contract.
      throw e.getCause();
    }

    String[] targetModules = readTargetModule(root);
    List<String> moduleNames = GraphUtil.topologicalSort(modules, targetModules);
    return Lists.transform(moduleNames, name -> new PathModule(root.resolve("modules").resolve(name)));
  }

  /**
   * Reads the "target module" of the application from modules/ant/build.properties,
   * falling back to "configuration".
   */
  private static String[] readTargetModule(Path root) throws IOException {
    Path buildProps = root.resolve("modules/ant/build.properties");
    if (Files.isRegularFile(buildProps)) {
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(buildProps)) {
        props.load(in);
      }

      String appName = props.getProperty("gw.app");
      // The key depends on gw.app: with gw.app=foo the lookup is gw.foo.targetmodule, and a value
      // "a,b" yields the targets {"a", "b"}.
      String target = props.getProperty("gw." + appName + ".targetmodule");
      if (target != null) {
        return target.split(",");
      }
    }

    // Reached when the properties file or the target key is absent.
    return new String[]{"configuration"};
  }
}
