/*
 * Holds the Java and Ant versions an installation declares it needs, read from a properties file
 * under the installation root.
 */
package com.elnovio.upgrade.products.versions;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class Requirements {

  private final String javaVersion;
  private final String antVersion;

  /**
   * Resolves modules/ant/build.properties under the root; if it is absent or not a regular file
   * both versions become the literal "unknown" rather than null.
   */
  public static Requirements fromBuildProperties(Path installationRoot) throws IOException {
    Path buildProps = installationRoot.resolve("modules/ant/build.properties");

    if (Files.isRegularFile(buildProps)) {
      Properties props = new Properties();
      try (InputStream in = Files.newInputStream(buildProps)) {
        props.load(in);
      }
      return fromProperties(props);
    }

    return new Requirements("unknown", "unknown");
  }

  /**
   * Keys missing from props leave the matching field null; the constructor takes Java first, then
   * Ant.
   */
  public static Requirements fromProperties(Properties props) throws IOException {
    String antVersion = props.getProperty("gw.branch.req.ant.version");
    String javaVersion = props.getProperty("gw.branch.req.java.version");
    return new Requirements(javaVersion, antVersion);
  }

  public Requirements(String javaVersion, String antVersion) {
    this.javaVersion = javaVersion;
    this.antVersion = antVersion;
  }

  public String getJavaVersion() {
    return javaVersion;
  }

  public String getAntVersion() {
    return antVersion;
  }

  @Override
  public String toString() {
    return "Java version required: " + javaVersion + "\n"
        + "Ant version required: " + antVersion;
  }
}
