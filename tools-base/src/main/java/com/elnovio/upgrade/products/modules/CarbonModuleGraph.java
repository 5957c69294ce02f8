/*
 * Builds the module graph from the product's modules/modules.xml. The parser fills a dependency
 * multimap and returns the target names. These are topologically sorted from the targets, each
 * name becomes a path module under modules/, and the list is wrapped in a non-flat
 * ModuleGraphBase.
 */
package com.elnovio.upgrade.products.modules;

import com.google.common.collect.LinkedHashMultimap;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.products.versions.PathModule;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;

import org.jetbrains.annotations.NotNull;

public class CarbonModuleGraph {

  /**
   * path from the product root to the modules.xml
   */
  private static final String CARBON_MODULES = "modules/modules.xml";

  public static ModuleGraph carbonModuleGraph(@NotNull Path root) throws IOException {
    return new ModuleGraphBase(buildModuleList(root), false);
  }

  private static List<Module> buildModuleList(@NotNull Path root) throws IOException {
    Path modulesXml = root.resolve(CARBON_MODULES);
    // A missing file fails here with a clear message, before any stream is opened.
    if (!Files.isRegularFile(modulesXml)) {
      throw new IllegalArgumentException(String.format("Carbon modules.xml file not found at '%s'",
        modulesXml));
    }
    try (InputStream in = Files.newInputStream(modulesXml)) {

      // Insertion order is kept, so dependencies are visited in file order. Repeated edges
      // collapse into one.
      LinkedHashMultimap<String, String> modules = LinkedHashMultimap.create();
      String[] targetModule = ModuleParsers.parseCarbonModules(modules, in);
      // The output lists targets first, then their dependencies; modules not reachable from any
      // target are left out.
      return GraphUtil.topologicalSort(modules, targetModule).stream()
        .map(name -> (Module) new PathModule(root.resolve("modules").resolve(name))) // root.resolve("modules") ~ "modules/"
        .collect(Collectors.toList());
    } catch (XMLStreamException e) {
      // XML errors become IOExceptions carrying the absolute path; the stream is still closed by
      // the try block.
      throw new IOException(String.format("Failed to parse Carbon modules.xml at '%s'",
        modulesXml.toAbsolutePath()), e);
    }
  }
}
