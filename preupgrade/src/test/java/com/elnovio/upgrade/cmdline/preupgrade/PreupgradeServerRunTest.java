package com.elnovio.upgrade.cmdline.preupgrade;

import com.elnovio.upgrade.cmdline.CommandLineExitStatus;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Full preupgrade runs through Main's tool against the stand-in platform (stubs/): real Ant, the
 * stand-in JDK 8 home, the Ant task library and server of stubs/platform, on copies of the example
 * installations of stubs/installations. Each run starts Ant and a server JVM with the agent.
 */
@Timeout(240)
class PreupgradeServerRunTest {
  private static final Path STUBS = Paths.get("..", "stubs").toAbsolutePath().normalize();
  private static final String GX = "modules/configuration/config/gx/acme/ClaimModel.gx";
  private static final String PCF = "modules/configuration/config/web/pcf/acme/ClaimSummary.pcf";
  /** Under the base module (Carbon's cc, Emerald's base from modules/base.zip). */
  private static final String BASE_GX = "config/gx/gw/BaseModel.gx";

  @TempDir
  Path tmp;

  /** The installation's files (path under the root to content), but the tool's own tmp folder. */
  private static Map<String, String> files(Path root) throws IOException {
    try (Stream<Path> walk = Files.walk(root)) {
      Map<String, String> files = new HashMap<>();
      for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
        String name = root.relativize(file).toString().replace(File.separatorChar, '/');
        if (!name.startsWith("tmp/")) {
          files.put(name, new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
        }
      }
      return files;
    }
  }

  private static Path antHome() throws IOException {
    for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
      Path ant = Paths.get(dir, "ant");
      if (Files.isExecutable(ant)) {
        return ant.toRealPath().getParent().getParent();
      }
    }
    throw new IllegalStateException("Ant is not on the PATH");
  }

  /** A copy of the example installation with the platform's jar, requiring the Ant that is here. */
  private Path installation(String release, Path antHome) throws IOException {
    Path source = STUBS.resolve("installations").resolve(release);
    Path root = tmp.resolve(release);
    try (Stream<Path> walk = Files.walk(source)) {
      for (Path file : walk.collect(Collectors.toList())) {
        Files.copy(file, root.resolve(source.relativize(file).toString()), StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
    Files.copy(STUBS.resolve("platform/target/stub-platform.jar"), root.resolve("modules/ant/lib/stub-platform.jar"));
    Properties ant = new Properties();
    try (JarFile jar = new JarFile(antHome.resolve("lib/ant.jar").toFile())) {
      ant.load(jar.getInputStream(jar.getEntry("org/apache/tools/ant/version.txt")));
    }
    String antVersion = ant.getProperty("VERSION");
    Path buildProperties = root.resolve("modules/ant/build.properties");
    String properties = new String(Files.readAllBytes(buildProperties), StandardCharsets.UTF_8);
    Files.write(buildProperties, properties.replace("1.10.13", antVersion).getBytes(StandardCharsets.UTF_8));
    return root;
  }

  /**
   * Runs each release in the mode; the XML steps fill in the xmlType of the GX model of the module upgraded (the configuration,
   * in BASE mode the base module) and lower the configuration's PCF page's booleans, the rest is as it was.
   */
  private void fullRun(String mode, String... releases) throws IOException {
    Path antHome = antHome();
    for (String release : releases) {
      Path root = installation(release, antHome);
      Map<String, String> before = files(root);
      PreupgradeJobsTest.Tool tool = new PreupgradeJobsTest.Tool(null);
      int servers = mode.equals("BOTH") ? 2 : 1;
      String output = PreupgradeJobsTest.run(tool, out -> count(out, "Run level STARTING") >= servers,
          "--java-home", STUBS.resolve("jdk8").toString(), "--ant-home", antHome.toString(),
          "--mode", mode, "--server-log", "-", root.toString());

      assertEquals(Optional.of(CommandLineExitStatus.OK), tool.status, output);
      assertEquals(servers, count(output, "The server has started"), output);
      assertEquals(servers, count(output, "Run level STARTING"), output);
      assertTrue(output.contains("Started Normalize (1/") && output.contains("Completed Normalize (1/"), output);
      assertTrue(output.contains("Preupgrade complete"), output);
      Map<String, String> after = files(root);
      boolean customerPass = !mode.equals("BASE");
      String gxFile = customerPass ? GX : (release.equals("carbon") ? "modules/cc/" : "modules/base/") + BASE_GX;
      String gx = after.get(gxFile);
      boolean gxStep = !release.equals("ferrite");
      assertTrue(gxStep == gx.contains("type=\"java.util.Date\"\n    xmlType=\"xs:dateTime\"/>"), gx);
      if (customerPass && before.containsKey(PCF)) {
        // PcfBooleanLiteralCase: the page's boolean expression attributes in lower case, the rest kept
        assertEquals(before.get(PCF).replace("\"FALSE\"", "\"false\"").replace("\"True\"", "\"true\""), after.get(PCF));
      }
      for (Map.Entry<String, String> file : before.entrySet()) {
        if (!file.getKey().equals(gxFile) && !(customerPass && file.getKey().equals(PCF))) {
          assertEquals(file.getValue(), after.get(file.getKey()), file.getKey());
        }
      }
      // left: the base module that a base pass unpacks from modules/base.zip, the generated build
      // files (temporary files, deleted when the tool's JVM ends)
      after.keySet().removeAll(before.keySet());
      assertTrue(after.keySet().stream().allMatch(name -> name.startsWith("modules/base/")
          || name.matches("modules/ant/build\\d+\\.xml")), after.keySet().toString());
    }
  }

  private static int count(String text, String part) {
    return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
  }

  @Test
  void customerRunUpgradesTheConfigurationModuleOfEachRelease() throws IOException {
    fullRun("CUSTOMER", "carbon", "diamond", "emerald", "ferrite");
  }

  @Test
  void baseRunUpgradesWithTheBaseModulesAsTarget() throws IOException {
    fullRun("BASE", "carbon", "emerald");
  }

  @Test
  void bothRunsStartTheServerTwice() throws IOException {
    fullRun("BOTH", "diamond", "emerald");
  }

  @Test
  void aServerThatNeverConnectsTimesOut() throws IOException {
    Path antHome = antHome();
    Path root = installation("ferrite", antHome);
    Path buildXml = root.resolve("modules/ant/build.xml");
    String build = new String(Files.readAllBytes(buildXml), StandardCharsets.UTF_8);
    Files.write(buildXml, build.replace("<echo message=\"Deploying", "<sleep seconds=\"5\"/><echo message=\"Deploying")
        .getBytes(StandardCharsets.UTF_8));
    PreupgradeJobsTest.Tool tool = new PreupgradeJobsTest.Tool(null);

    String output = PreupgradeJobsTest.run(tool, "--java-home", STUBS.resolve("jdk8").toString(), "--ant-home", antHome.toString(),
        "--timeout", "1", "--server-log", "-", root.toString());

    assertEquals(Optional.of(CommandLineExitStatus.FAILED), tool.status, output);
    assertTrue(output.contains("Preupgrade failed: java.net.SocketTimeoutException"), output);
    assertTrue(!output.contains("The server has started"), output);
  }
}
