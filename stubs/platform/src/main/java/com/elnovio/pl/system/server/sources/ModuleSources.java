// Stand-in for the host platform (not available to this project): the source files of an
// installation's modules, as the server's type loaders find them. The modules are those that the
// installation's build names: the modules of the root pom.xml, else the target modules of
// modules/modules.xml or (without it) of modules/ant/build.properties (gw.<gw.app>.targetmodule)
// with the modules they depend on (in modules.xml or each module's module.xml). A module's Gosu
// classes are the .gs/.gsx files under its gsrc folder (named by their path there, a.b.C), its
// rules the .gr files under config/rules (named rules.<path>), its GX models the .gx files under
// config/gx (named by their path there).
package com.elnovio.pl.system.server.sources;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ModuleSources {
  private final Map<String, File> _moduleRoots = new TreeMap<String, File>();

  public ModuleSources(File installationRoot) throws IOException {
    File modules = new File(installationRoot, "modules");
    File modulesXml = new File(modules, "modules.xml");
    if (new File(installationRoot, "pom.xml").isFile()) {
      for (String path : texts(new File(installationRoot, "pom.xml"), "/project/modules/module")) {
        File module = new File(installationRoot, path);
        _moduleRoots.put(module.getName(), module);
      }
    } else if (modulesXml.isFile()) {
      add(modules, modulesXml, texts(modulesXml, "/modules/@target")[0].split(","));
    } else {
      Properties build = new Properties();
      try (InputStream in = new FileInputStream(new File(modules, "ant/build.properties"))) {
        build.load(in);
      }
      add(modules, null, build.getProperty("gw." + build.getProperty("gw.app") + ".targetmodule").split(","));
    }
  }

  /** Adds the named modules and those they depend on, by modulesXml or (if null) by each module's module.xml. */
  private void add(File modules, File modulesXml, String... names) {
    for (String name : names) {
      File module = new File(modules, name);
      if (_moduleRoots.put(name, module) == null) {
        add(modules, modulesXml, texts(modulesXml != null ? modulesXml : new File(module, "module.xml"),
            "//module[@name='" + name + "']/dependency[not(@type) or @type='module']"));
      }
    }
  }

  /** The trimmed texts of the nodes that the XPath selects in the XML file; none without the file. */
  private static String[] texts(File file, String path) {
    if (!file.isFile()) {
      return new String[0];
    }
    try {
      // Read without namespaces, as the installation's own tools read the pom.
      NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(path,
          DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file), XPathConstants.NODESET);
      String[] texts = new String[nodes.getLength()];
      for (int i = 0; i < texts.length; i++) {
        texts[i] = nodes.item(i).getTextContent().trim();
      }
      return texts;
    } catch (XPathExpressionException | ParserConfigurationException | SAXException | IOException e) {
      throw new IllegalStateException("Cannot read " + file, e);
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
