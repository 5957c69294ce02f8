// Stand-in for the host platform (not available to this project): the source files of an
// installation's modules, as the server's type loaders find them. The modules are the folders
// under <root>/modules but "ant"; a module's Gosu classes are the .gs/.gsx files under its gsrc
// folder (named by their path there, a.b.C), its rules the .gr files under config/rules (named
// rules.<path>), its GX models the .gx files under config/gx (named by their path there).
package com.elnovio.pl.system.server.sources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModuleSources {
  private final Map<String, File> _moduleRoots = new TreeMap<String, File>();

  public ModuleSources(File installationRoot) {
    File[] modules = new File(installationRoot, "modules").listFiles(File::isDirectory);
    for (File module : modules == null ? new File[0] : modules) {
      if (!module.getName().equals("ant")) {
        _moduleRoots.put(module.getName(), module);
      }
    }
  }

  public Map<String, File> getModuleRoots() {
    return _moduleRoots;
  }

  /**
   * Type name to source file, for the files with one of the extensions under the folder (a path
   * under a module root) of every module; the name is the file's path there, dotted, with the
   * prefix before it.
   */
  public Map<String, File> find(String folder, String prefix, String... extensions) {
    Map<String, File> types = new TreeMap<String, File>();
    List<String> wanted = Arrays.asList(extensions);
    for (File module : _moduleRoots.values()) {
      Path base = module.toPath().resolve(folder);
      if (!Files.isDirectory(base)) {
        continue;
      }
      try (Stream<Path> files = Files.walk(base)) {
        for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
          String relative = base.relativize(file).toString().replace(File.separatorChar, '/');
          int dot = relative.lastIndexOf('.');
          if (dot > 0 && wanted.contains(relative.substring(dot + 1))) {
            types.putIfAbsent(prefix + relative.substring(0, dot).replace('/', '.'), file.toFile());
          }
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return types;
  }
}
