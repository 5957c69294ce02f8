/*
 * Builds a module graph from a single modules/modules.xml. The file is parsed into a
 * name-to-dependency multimap plus target module names, and GraphUtil.topologicalSort orders those
 * names. Each name then becomes a PathModule under modules/, and the configuration layout is not
 * flat.
 */
package com.elnovio.upgrade.products.modules;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Lists;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.jetbrains.annotations.NotNull;

/**
 * Implements a module graph read from a Carbon modules.xml file.
 */
public class CarbonModuleGraph extends ModuleGraphBase {

  public CarbonModuleGraph(@NotNull Path root) throws IOException {
    super(root, buildModuleList(root), false);
  }

  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    Path modulesXml = root.resolve("modules/modules.xml");
    // A missing file is reported as an unchecked IllegalArgumentException, while XML parse errors
    // become an IOException carrying the absolute path.
    if (!Files.isRegularFile(modulesXml))
      throw new IllegalArgumentException(String.format("Carbon modules.xml file not found at '%s'",
          modulesXml));

    try (InputStream in = Files.newInputStream(modulesXml)) {
      LinkedHashMultimap<String, String> modules = LinkedHashMultimap.create();
      String[] targetModules = ModuleParsers.parseCarbonModules(modules, in);
      List<String> moduleNames = GraphUtil.topologicalSort(modules, targetModules);
      // Lists.transform yields a lazy view; ModuleGraphBase copies it, so each PathModule is
      // created once.
      return Lists.transform(moduleNames, name -> new PathModule(root.resolve("modules").resolve(name)));
    } catch (XMLStreamException e) {
      throw new IOException(String.format("Failed to parse Carbon modules.xml at '%s'",
          modulesXml.toAbsolutePath()), e);
    }
  }
}
