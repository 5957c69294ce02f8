/*
 * Builds the new contents of config files in memory and returns them as bytes without writing
 * anything, so callers pass the result to their file tracker. Each public method follows the same
 * path: read the file (XML into a DOM, or a properties file), edit it, then serialize it. The
 * Carbon and Emerald database helpers share generateH2URL, so a null location gives an in-memory
 * H2 database in both.
 */
package com.elnovio.upgrade.products.config;

import com.google.common.io.Resources;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;
import com.elnovio.upgrade.common.util.XmlDomUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConfigFileTemplates {

  private static final String MEMORY_PROPERTIES_TEMPLATE_PATH = "memory.properties.template";

  /**
   * Same as the five-argument overload with no extra property elements.
   */
  public static byte[] createAntAardvarkTarget(Path config, String targetName, String dependencies, String gosuCode) throws Exception {
    return createAntAardvarkTarget(config, targetName, dependencies, gosuCode, Collections.<String, String>emptyMap());
  }

  /**
   * Loads the resource from the classpath and decodes it as UTF-8. Callers fill its placeholders
   * with String.format, so the argument order must match the template.
   */
  public static String getMemoryPropertiesTemplate() throws IOException {
    return UpgradeCommonFileUtil.stringFromUTF8(Resources.toByteArray(Resources.getResource(MEMORY_PROPERTIES_TEMPLATE_PATH)));
  }

  /**
   * The file is parsed namespace-aware because the gosu element is created in its own namespace.
   * Property elements are appended before the gosu element, so they come first in the new target,
   * in the map's iteration order.
   */
  public static byte[] createAntAardvarkTarget(Path config, String targetName, String dependencies, String gosuCode, Map<String, String> properties) throws Exception {
    Document doc = readDocument(config, true);
    Element project = doc.getDocumentElement();
    Element target = doc.createElement("target");
    target.setAttribute("name", targetName);
    target.setAttribute("depends", dependencies);
    Element gosu = doc.createElementNS("antlib:com.elnovio.ant.task", "gosu");
    gosu.setTextContent(gosuCode);
    for (String name : properties.keySet()) {
      Element property = doc.createElement("property");
      property.setAttribute("name", name);
      property.setAttribute("value", properties.get(name));
      target.appendChild(property);
    }
    target.appendChild(gosu);
    project.appendChild(target);
    return XmlDomUtil.writeDocument(doc);
  }

  /**
   * Existing database elements are removed by name before the new H2 one is appended, so the file
   * does not end up with two database entries.
   */
  public static byte[] updateCarbonDatabaseConfig(Path config, String databaseName, Path location) throws Exception {
    Document doc = readDocument(config, false);
    XmlDomUtil.deleteByName(doc.getDocumentElement(), "database");
    createH2Carbon(doc.getDocumentElement(), databaseName, location);
    return XmlDomUtil.writeDocument(doc);
  }

  /**
   * Overwrites any existing target attribute on the root element.
   */
  public static byte[] updateCarbonTargetModule(Path modulesXml, String target) throws Exception {
    Document doc = readDocument(modulesXml, false);
    doc.getDocumentElement().setAttribute("target", target);
    return XmlDomUtil.writeDocument(doc);
  }

  /**
   * Properties.store rewrites the whole file with its own header and timestamp comment, so the
   * original comments and key order are not kept. If gw.app is absent, appName is null and the key
   * becomes "gw.null.targetmodule".
   */
  public static byte[] updateDiamondTargetModules(Path buildProperties, String target) throws Exception {
    Properties props = new Properties();
    try (InputStream in = Files.newInputStream(buildProperties)) {
      props.load(in);
    }
    String appName = props.getProperty("gw.app");
    props.setProperty("gw." + appName + ".targetmodule", target);
    props.setProperty("upgrade.targetmodule", target);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    props.store(bout, "Updated by upgrade tool to upgrade base modules");
    return bout.toByteArray();
  }

  /**
   * For example, a relative path db/upgrade becomes jdbc:h2:file: followed by the absolute path
   * ending in db/upgrade.
   */
  private static String generateH2URL(Path location) {
    return location == null ? "jdbc:h2:mem:inmemdb" : "jdbc:h2:file:" + location.toAbsolutePath().toString();
  }

  /**
   * After the new database is added, an XPath looks up the pool of the h2 database that has no env
   * attribute and sets its jdbc-url to the URL derived from location.
   */
  public static byte[] updateEmeraldDatabaseConfig(Path config, String databaseName, Path location, boolean ferrite) throws Exception {
    Document doc = readDocument(config, false);
    XmlDomUtil.deleteByName(doc.getDocumentElement(), "database");
    createH2Emerald(doc.getDocumentElement(), databaseName, location, ferrite);
    Element param = XmlDomUtil.element(doc, "//database-config/database[@dbtype = 'h2' and not(@env)]/dbcp-connection-pool");
    param.setAttribute("jdbc-url", generateH2URL(location));
    return XmlDomUtil.writeDocument(doc);
  }

  /**
   * The whole modules element is swapped for one holding a single module "modules/<module>", so
   * every other module entry is dropped.
   */
  public static byte[] replaceEmeraldPomModules(Path pom, String module) throws Exception {
    Document doc = readDocument(pom, false);
    Element oldModules = XmlDomUtil.element(doc, "//project/modules");
    Element newModules = doc.createElement("modules");
    newModules.appendChild(doc.createElement("module")).setTextContent("modules/" + module);
    oldModules.getParentNode().replaceChild(newModules, oldModules);
    return XmlDomUtil.writeDocument(doc);
  }

  private static Document readDocument(Path file, boolean namespaces) throws ParserConfigurationException, SAXException, IOException {
    return XmlDomUtil.readDocument(Files.readAllBytes(file), namespaces);
  }

  /**
   * The Carbon form keeps connection settings as param children, and jdbcURL and jdbcURLtest both
   * get the same URL.
   */
  private static void createH2Carbon(Element config, String databaseName, Path location) {
    Element database = config.getOwnerDocument().createElement("database");
    database.setAttribute("name", databaseName);
    database.setAttribute("driver", "dbcp");
    database.setAttribute("dbtype", "h2");
    database.setAttribute("autoupgrade", "true");
    database.setAttribute("checker", "false");
    database.setAttribute("printcommands", "false");
    database.setAttribute("verifyschema", "false");
    config.appendChild(database);
    String url=generateH2URL(location);

    createParameter(database, "jdbcURL", url);
    createParameter(database, "jdbcURLtest", url);
    createParameter(database, "stmtPool.enabled", "false");
    createParameter(database, "maxWait", "30000");
  }

  /**
   * When ferrite is true, the autoupgrade attribute is left off. The URL goes on a
   * dbcp-connection-pool child rather than on params.
   */
  private static void createH2Emerald(Element config, String databaseName, Path location, boolean ferrite) {
    Element database = config.getOwnerDocument().createElement("database");
    database.setAttribute("name", databaseName);
    database.setAttribute("dbtype", "h2");
    if (!ferrite) {
      database.setAttribute("autoupgrade", "true");
    }
    config.appendChild(database);
    String url=generateH2URL(location);

    Element pool = config.getOwnerDocument().createElement("dbcp-connection-pool");
    pool.setAttribute("jdbc-url", url);
    database.appendChild(pool);
  }

  private static void createParameter(Element database, String name, String value) {
    Element param = database.getOwnerDocument().createElement("param");
    param.setAttribute("name", name);
    param.setAttribute("value", value);
    database.appendChild(param);
  }

}
