/*
 * Runs the inspections Main as a separate process against an installation built before each test,
 * then checks its exit status, output and CSV report. main() starts the child with tmp as its temp
 * folder and returns exit status and merged output. report() checks the CSV header and returns the
 * rows as a set, so row order does not matter. Successful runs exit with 0. Every failing run
 * exits with 127 and leaves no inspectionResults folder.
 */
package com.elnovio.upgrade.inspections.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job: Main runs in its own JVM (it ends with System.exit), in the folder dir, on an
 * installation dir/inst that holds the gwb stand-in (stubs/gwb), two plugin jars under studio and a
 * few source files. The stand-in reports each line of a file under modules/ that names an enabled
 * inspection.
 */
class InspectionsJobsTest {
  /**
   * A fresh folder for each test serves as the child's working folder and holds inst, tmp and the
   * profiles.
   */
  @TempDir
  Path dir;
  Path inst;

  /**
   * Exit status and combined stdout and stderr of one child run.
   */
  static final class Run {
    final int status;
    final String out;

    Run(int status, String out) {
      this.status = status;
      this.out = out;
    }
  }

  Run main(String... args) throws Exception {
    // tmp is passed as java.io.tmpdir so a test can check that the child leaves no temporary files
    // behind.
    Path tmp = Files.createDirectories(dir.resolve("tmp"));
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.io.tmpdir=" + tmp,
        "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(List.of(args));
    // Merging stderr lets error messages show in Run.out. The working folder dir lets relative -s
    // and -p values resolve against it.
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // All output is read before waitFor, so a full pipe cannot stall the child.
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new Run(process.waitFor(), out);
  }

  static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  /**
   * Writes a jar whose only entry is META-INF/plugin.xml, splicing the inspections text raw into
   * extensions. InspectionsRulesTest reuses it.
   */
  static void pluginJar(Path jar, String id, String inspections) throws IOException {
    Files.createDirectories(jar.getParent());
    try (OutputStream file = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(file)) {
      zip.putNextEntry(new ZipEntry("META-INF/plugin.xml"));
      zip.write(("<idea-plugin><id>" + id + "</id><extensions>" + inspections + "</extensions></idea-plugin>")
          .getBytes(StandardCharsets.UTF_8));
    }
  }

  @BeforeEach
  void installation() throws IOException {
    inst = dir.resolve("inst");
    Files.createDirectories(inst);
    for (String name : List.of("gwb", "Gwb.java")) {
      // The path is relative to the test JVM's working folder, so the stubs folder must sit one
      // level above it.
      Files.copy(Path.of("..", "stubs", "gwb", name), inst.resolve(name));
    }
    // The script must be executable for Main to run it.
    inst.resolve("gwb").toFile().setExecutable(true);
    pluginJar(inst.resolve("studio/plugins/upgrade.jar"), "com.elnovio.upgrade.inspections",
        "<localInspection shortName=\"ObsoleteApi\" implementationClass=\"x.Check\"/>"
            + "<globalInspection implementationClass=\"x.UnusedVarInspection\"/>");
    pluginJar(inst.resolve("studio/other.jar"), "other.plugin", "<localInspection implementationClass=\"y.TodoCommentInspection\"/>");
    // A.gs names ObsoleteApi on two lines, since "ObsoleteApi again" also counts, and UnusedVar on
    // one.
    write(inst.resolve("modules/configuration/config/A.gs"), "ObsoleteApi\nUnusedVar\nObsoleteApi again\n");
    write(inst.resolve("modules/configuration/config/B.gs"), "TodoComment\nUnusedVar\n");
    // A file under base is reported as modules/base/C.gs, while configuration files drop their
    // modules/configuration prefix.
    write(inst.resolve("modules/base/C.gs"), "ObsoleteApi\n");
  }

  Set<String> report() throws IOException {
    List<String> lines = Files.readAllLines(inst.resolve("inspectionResults/inspectionReport.csv"));
    assertEquals("fileName,problemName,count", lines.get(0));
    return Set.copyOf(lines.subList(1, lines.size()));
  }

  @Test
  void profileRunsItsEnabledInspections() throws Exception {
    // Only inspections the profile enables run: UnusedVar is disabled and ObsoleteApi is not
    // listed.
    write(dir.resolve("profile.xml"), "<component><profile>"
        + "<inspection_tool class=\"TodoComment\" enabled=\"true\"/><inspection_tool class=\"UnusedVar\" enabled=\"false\"/>"
        + "</profile></component>");
    Run run = main("-s", inst.toString(), "-p", "profile.xml");
    assertEquals(0, run.status, run.out);
    assertEquals(Set.of("config/B.gs,TodoComment,1"), report());
  }

  @Test
  void oneNamedInspectionFromARelativeSource() throws Exception {
    // The relative "inst" resolves against dir, the child's working folder.
    Run run = main("-s", "inst", "-i", "UnusedVar");
    assertEquals(0, run.status, run.out);
    assertTrue(run.out.contains("Running the inspections UnusedVar"), run.out);
    assertEquals(Set.of("config/A.gs,UnusedVar,1", "config/B.gs,UnusedVar,1"), report());
  }

  @Test
  void severalNamedInspections() throws Exception {
    Run run = main("-s", inst.toString(), "-i", "TodoComment", "-i", "ObsoleteApi");
    assertEquals(0, run.status, run.out);
    // The count of 2 comes from the two lines of A.gs that name ObsoleteApi.
    assertEquals(Set.of("config/B.gs,TodoComment,1", "config/A.gs,ObsoleteApi,2", "modules/base/C.gs,ObsoleteApi,1"), report());
  }

  @Test
  void defaultProfileRunsTheUpgradePluginsAndLeavesNoProfileBehind() throws Exception {
    // A stale result file from an earlier run must not reach the report.
    write(inst.resolve("inspectionResults/Stale.xml"), "<problems><problem><file>x</file></problem></problems>");
    Run run = main("-s", inst.toString());
    assertEquals(0, run.status, run.out);
    assertEquals(Set.of("config/A.gs,ObsoleteApi,2", "modules/base/C.gs,ObsoleteApi,1",
        "config/A.gs,UnusedVar,1", "config/B.gs,UnusedVar,1"), report());
    assertEquals(List.of(), Files.list(dir.resolve("tmp")).collect(Collectors.toList()));
  }

  @Test
  void errorsEndTheRunWithAMessage() throws Exception {
    Run unknown = main("-s", inst.toString(), "-i", "Foo", "-i", "UnusedVar");
    assertTrue(unknown.out.contains("No plugin under studio declares the inspections Foo"), unknown.out);
    // Passing both -p and -i is rejected by option parsing, before profile.xml, which does not
    // exist here, is looked at.
    Run both = main("-s", inst.toString(), "-p", "profile.xml", "-i", "UnusedVar");
    assertTrue(both.out.contains("cannot be used with the option(s) [-p]"), both.out);
    Run noGwb = main("-s", Files.createDirectories(dir.resolve("empty")).toString());
    assertTrue(noGwb.out.contains("No gwb script in "), noGwb.out);
    Run noProfile = main("-s", inst.toString(), "-p", "missing.xml");
    assertTrue(noProfile.out.contains("The profile missing.xml does not exist"), noProfile.out);
    // The script exits with code 1 on text that is not XML, and Main reports that code.
    write(dir.resolve("bad.xml"), "no XML");
    Run gwbFails = main("-s", inst.toString(), "-p", "bad.xml");
    assertTrue(gwbFails.out.contains("exited with code 1"), gwbFails.out);
    for (Run run : List.of(unknown, both, noGwb, noProfile, gwbFails)) {
      assertEquals(127, run.status, run.out);
    }
    // No failing run leaves a results folder, not even the run that got as far as the script.
    assertFalse(Files.exists(inst.resolve("inspectionResults")));
  }
}
