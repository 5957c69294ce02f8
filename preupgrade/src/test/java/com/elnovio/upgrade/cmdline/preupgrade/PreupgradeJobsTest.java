/*
 * Runs the preupgrade command line end to end. Each test builds a minimal installation under a
 * temporary directory, runs Tool with arguments and checks the printed text, the kept exit status
 * and the files left on disk. Tests that go past a dry run bind PreupgradeStepRunner to a lambda
 * that pulls steps from the provider and reports status through the callback, and they bind the
 * agent source bytes. Their Java and Ant homes are shell scripts that print version text, so those
 * tests need a POSIX shell.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteSource;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.util.TimingUtil;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import com.elnovio.upgrade.common.protocol.commands.Step;
import com.elnovio.upgrade.common.protocol.status.Failure;
import com.elnovio.upgrade.common.protocol.status.StepCompleted;
import com.elnovio.upgrade.common.protocol.status.StepStarted;
import com.elnovio.upgrade.inject.PreupgradeAgentSource;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.upgrade.PreupgradeStepRunner;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.lang.time.StopWatch;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * One test a job of the preupgrade program, run through the tool as Main builds it, on installations made here.
 */
class PreupgradeJobsTest {

  /**
   * Every installation gets this file; tests compare it with what is on disk after a run to check
   * that it was restored.
   */
  private static final String DATABASE_CONFIG =
      "<database-config>\n  <database name=\"AppDatabase\" dbtype=\"oracle\" env=\"prod\"/>\n</database-config>\n";

  @TempDir
  Path tmp;

  /** Main's tool; it keeps the exit status instead of leaving the JVM, and may replace bindings. */
  static class Tool extends PreupgradeCommandLineTool {
    private final Module overrides;
    /**
     * Null until execute runs; a refused run still sets it, as the blacklisted-version test shows.
     */
    Optional<CommandLineExitStatus> status;

    Tool(Module overrides) {
      super(new TimingUtil(StopWatch::new));
      this.overrides = overrides;
    }

    @Override
    protected Optional<CommandLineExitStatus> execute(PreupgradeArguments arguments) {
      // The tool's real result is kept here, and the empty result is what lets the test go on
      // after the run.
      status = super.execute(arguments);
      return Optional.empty();
    }

    @Override
    protected Iterable<? extends Module> createGuiceModules(PreupgradeArguments args, ProductInfo info) {
      Iterable<? extends Module> modules = super.createGuiceModules(args, info);
      // Bindings in overrides replace those of the tool's modules, combined into a single module;
      // a null overrides keeps the tool's own modules.
      return overrides == null ? modules : ImmutableList.of(Modules.override(modules).with(overrides));
    }
  }

  /** Runs the tool on the arguments; returns what it printed (and prints it too). */
  static String run(Tool tool, String... args) {
    return run(tool, output -> true, args);
  }

  /**
   * Also waits, up to 10 s, until the output is complete: a started server's own output reaches
   * the tool on a reader thread that the run does not wait for.
   */
  static String run(Tool tool, Predicate<String> complete, String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush, so whatever the tool prints reaches the buffer at once.
    System.setOut(new PrintStream(buffer, true));
    try {
      tool.run(args);
      // Polls at most 100 times, 100 ms apart, about 10 s in all; the predicate is checked before
      // each sleep, so the default true predicate returns at once.
      for (int i = 0; i < 100 && !complete.test(buffer.toString(StandardCharsets.UTF_8)); i++) {
        Thread.sleep(100);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag and keeps what was captured so far.
      Thread.currentThread().interrupt();
    } finally {
      // Restored in finally, so a failing run does not leave later output in the buffer.
      System.setOut(out);
    }
    String output = buffer.toString(StandardCharsets.UTF_8);
    // Echoed to the real stdout so the test log shows what the tool printed.
    System.out.print(output);
    return output;
  }

  private String run(String... args) {
    return run(new Tool(null), args);
  }

  /** An installation of the given product and version (flat layout from major 8 on, Carbon modules.xml before). */
  private Path installation(String name, String code, int major, int patch) throws IOException {
    Path root = tmp.resolve(name);
    Path configuration = Files.createDirectories(root.resolve("modules/configuration"));
    // Minor is always 0, so installation("carbon", "CC", 6, 2) reports version 6.0.2.
    write(configuration.resolve("product.properties"), "product.code=" + code + "\nproduct.name=App\nproduct.majorversion="
        + major + "\nproduct.minorversion=0\nproduct.patchversion=" + patch + "\n");
    // These requirements, Ant 1.9.4 and Java 1.8, are what the refusal test checks the tool homes
    // against.
    write(root.resolve("modules/ant/build.properties"),
        "gw.app=cc\ngw.branch.req.ant.version=1.9.4\ngw.branch.req.java.version=1.8\n");
    write(root.resolve("modules/ant/build.xml"), "<project name=\"server\"><target name=\"dev-start\"/></project>\n");
    write(configuration.resolve("config/database-config.xml"), DATABASE_CONFIG);
    // From major 8 on only modules/base/config is created; earlier versions get a pl module and a
    // modules.xml in which configuration depends on pl.
    if (major >= 8) {
      Files.createDirectories(root.resolve("modules/base/config"));
    } else {
      Files.createDirectories(root.resolve("modules/pl"));
      write(root.resolve("modules/modules.xml"), "<modules target=\"configuration\"><module name=\"configuration\">"
          + "<dependency type=\"module\">pl</dependency></module><module name=\"pl\"/></modules>\n");
    }
    return root;
  }

  /** Main's tool with a runner that takes the steps where the server's agent would. */
  private static Tool agentTool(PreupgradeStepRunner runner) {
    return new Tool(new AbstractModule() {
      @Override
      protected void configure() {
        // Steps go to this runner in place of a started server's agent.
        bind(PreupgradeStepRunner.class).toInstance(runner);
        // A two-byte agent archive; the run test asserts that a file exists at the agent path
        // under the installation.
        bind(ByteSource.class).annotatedWith(PreupgradeAgentSource.class).toInstance(ByteSource.wrap(new byte[]{'P', 'K'}));
      }
    });
  }

  /** A tool home whose bin/<command> answers "-version" as the given text does. */
  private Path tool(String name, String command, String versionOutput) throws IOException {
    Path script = tmp.resolve(name).resolve("bin").resolve(command);
    // The script writes the version text to stderr through a quoted heredoc, so the text is
    // printed without expansion.
    write(script, "#!/bin/sh\ncat >&2 <<'EOF'\n" + versionOutput + "\nEOF\n");
    assertTrue(script.toFile().setExecutable(true));
    // Returns tmp/name, the home whose bin holds the script.
    return script.getParent().getParent();
  }

  private static void write(Path path, String content) throws IOException {
    Files.createDirectories(path.getParent());
    Files.write(path, content.getBytes(StandardCharsets.UTF_8));
  }

  private static String read(Path path) throws IOException {
    return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
  }

  @Test
  void dryRunPrintsThePlanOfTheRelease() throws IOException {
    Path carbon = installation("carbon", "CC", 6, 2);
    Tool tool = new Tool(null);
    String output = run(tool, "--dry-run", "--mode", "CUSTOMER", carbon.toString());

    // The exit status is OK even though no Java or Ant home is given in a dry run.
    assertEquals(Optional.of(CommandLineExitStatus.OK), tool.status);
    assertTrue(output.contains("Normalize (phase 0)"), output);
    // Claim snapshots are a CC step up to Emerald; the XML API step starts with Diamond.
    assertTrue(output.contains("ClaimSnapshot (phase 5)"), output);
    assertFalse(output.contains("XmlApi"), output);
    // The dry-run plan also prints each step's description, here Normalize's.
    assertTrue(output.contains("Rewrites the \"<>\" operator to \"!=\"."), output);
  }

  @Test
  void stepOptionsShapeThePlan() throws IOException {
    Path emerald = installation("emerald", "PC", 8, 1);
    // --step keeps only the named steps, numbered in the given order, and --skip-kind PCF drops
    // PCF from the listed source kinds.
    String output = run("--dry-run", "--step", "Normalize", "--step", "DisplayKey", "--skip-kind", "PCF", emerald.toString());
    assertTrue(output.contains("Normalize (phase 0)") && output.contains("DisplayKey (phase 1)"), output);
    assertFalse(output.contains("CaseSensitivity"), output);
    assertTrue(output.contains("Source kinds to upgrade: EntityName, GosuProgram, GosuTemplate, GosuClass, Workflow,"), output);

    // With Normalize skipped, CaseSensitivity moves up to phase 0.
    output = run("--dry-run", "--skip-step", "Normalize", "--skip-step", "XmlApi", emerald.toString());
    assertTrue(output.contains("CaseSensitivity (phase 0)"), output);
    assertFalse(output.contains("Normalize") || output.contains("XmlApi"), output);

    // --normalize alone plans only Normalize.
    output = run("--dry-run", "--normalize", emerald.toString());
    assertTrue(output.contains("Normalize (phase 0)") && !output.contains("CaseSensitivity"), output);
  }

  @Test
  void runPatchesTheConfigurationSendsTheFilteredStepsAndRevertsEverything() throws IOException {
    Path emerald = installation("emerald", "PC", 8, 1);
    Path databaseConfig = emerald.resolve("modules/configuration/config/database-config.xml");
    List<Step> steps = new ArrayList<>();
    List<String> configsAtServerStart = new ArrayList<>();
    // No server starts here; a runner takes the steps where the agent would.
    PreupgradeStepRunner atServerStart = (agentPath, ports, callback, provider) -> {
      configsAtServerStart.add(read(databaseConfig));
      assertTrue(Files.isRegularFile(emerald.resolve(agentPath)));
      for (Step step = provider.nextStep(); step != null; step = provider.nextStep()) {
        steps.add(step);
      }
    };
    Tool tool = agentTool(atServerStart);

    run(tool, "--java-home", tool("jdk", "java", "java version \"1.8.0_181\"\n64-Bit Server VM").toString(),
        "--ant-home", tool("ant", "ant", "Apache Ant(TM) version 1.9.4 compiled on May 5 2014").toString(),
        "--mode", "CUSTOMER", "--server-log", "-", "--skip-kind", "GX", "--files", "config/a.gs", "--names", "Foo",
        "--step", "CaseSensitivity", "--step", "BuiltinTypes", emerald.toString());

    // During the run the database config points at an in-memory H2 database.
    assertTrue(configsAtServerStart.get(0).contains("jdbc:h2:mem:inmemdb"), configsAtServerStart.get(0));
    // One Step for each --step option, in the order given.
    assertEquals(2, steps.size());
    assertArrayEquals(new Object[]{PreupgradeSteps.BuiltinTypes}, steps.get(1).stepsInfo());
    assertArrayEquals(new String[]{"config/a.gs"}, steps.get(0).parameters().getFilesFilter());
    assertArrayEquals(new String[]{"Foo"}, steps.get(0).parameters().getNamesFilter());
    // Skipping GX also skips the two document template kinds, which were not named on the command
    // line.
    assertTrue(steps.get(0).parameters().getSkippedSources().containsAll(Arrays.asList(
        GosuSourceKind.GX, GosuSourceKind.DocumentTemplate, GosuSourceKind.DocumentTemplateDescriptor)));
    // After the run the config is back to the original text, and no memory.properties is left in
    // etc.
    assertEquals(DATABASE_CONFIG, read(databaseConfig));
    assertFalse(Files.exists(emerald.resolve("modules/configuration/etc/memory.properties")));
  }

  @Test
  void aFailedStepIsReportedAndTheNextStepsRun() throws IOException {
    Path emerald = installation("emerald", "PC", 8, 1);
    // What the agent reports for a step that fails (no StepCompleted) and for the step after it.
    PreupgradeStepRunner agent = (agentPath, ports, callback, provider) -> {
      // The first step is started and fails with no StepCompleted; the second completes.
      callback.status(new StepStarted(provider.nextStep().stepsInfo()));
      callback.status(new Failure("Failed to run upgrade step '[CaseSensitivity]'"));
      Step next = provider.nextStep();
      callback.status(new StepStarted(next.stepsInfo()));
      callback.status(new StepCompleted(0, next.stepsInfo()));
    };
    Tool tool = agentTool(agent);

    String output = run(tool, "--java-home", tool("jdk", "java", "java version \"1.8.0_181\"\n64-Bit Server VM").toString(),
        "--ant-home", tool("ant", "ant", "Apache Ant(TM) version 1.9.4 compiled on May 5 2014").toString(),
        "--mode", "CUSTOMER", "--step", "CaseSensitivity", "--step", "BuiltinTypes", emerald.toString());

    assertTrue(output.contains("Failed to run upgrade step '[CaseSensitivity]'"), output);
    // The count 2/2 includes the failed step.
    assertTrue(output.contains("Completed BuiltinTypes (2/2)"), output);
  }

  @Test
  void wrongAntOrJavaIsRefused() throws IOException {
    Path ferrite = installation("ferrite", "CC", 9, 0);
    Path java8 = tool("jdk8", "java", "java version \"1.8.0_181\"\n64-Bit Server VM");
    Path java7 = tool("jdk7", "java", "java version \"1.7.0_80\"\n64-Bit Server VM");
    Path ant194 = tool("ant194", "ant", "Apache Ant(TM) version 1.9.4 compiled on May 5 2014");
    Path ant110 = tool("ant110", "ant", "Apache Ant(TM) version 1.10.13 compiled on February 6 2023");
    Module agent = new AbstractModule() {
      @Override
      protected void configure() {
        bind(ByteSource.class).annotatedWith(PreupgradeAgentSource.class).toInstance(ByteSource.wrap(new byte[0]));
      }
    };

    // Ant 1.10.13 does not match the 1.9.4 in build.properties.
    String output = run(new Tool(agent), "--java-home", java8.toString(), "--ant-home", ant110.toString(), ferrite.toString());
    assertTrue(output.contains("Ant version 1.9.4 is required, but the Ant found is version 1.10.13."), output);

    output = run(new Tool(agent), "--java-home", java7.toString(), "--ant-home", ant194.toString(), ferrite.toString());
    assertTrue(output.contains("Java version 1.8 is required, but the Java found is version 1.7."), output);
    // No etc directory was created, so both refusals happen before the configuration is patched.
    assertFalse(Files.exists(ferrite.resolve("modules/configuration/etc")));
  }

  @Test
  void blacklistedVersionIsRefused() throws IOException {
    Tool tool = new Tool(null);
    // Version 6.0.0 is refused with FAILED even in a dry run, while 6.0.2 is accepted in the first
    // test.
    String output = run(tool, "--dry-run", installation("old", "CC", 6, 0).toString());
    assertEquals(Optional.of(CommandLineExitStatus.FAILED), tool.status);
    assertTrue(output.contains("Preupgrade does not support App 6.0.0"), output);
  }

  @Test
  void cleanUpRevertsEarlierTrackedChanges() throws IOException {
    Path ferrite = installation("ferrite", "CC", 9, 0);
    Path databaseConfig = ferrite.resolve("modules/configuration/config/database-config.xml");
    // What an interrupted run leaves behind.
    new FileChangeTracker(ferrite, ferrite.resolve("tmp/src-upgrade/backup-state.ser")).updateFile(databaseConfig, "<changed/>");
    assertEquals("<changed/>", read(databaseConfig));

    // The Java and Ant homes were never created in this test, and clean-up still restores the
    // file.
    String output = run("--clean-up", "--java-home", tmp.resolve("jdk").toString(), "--ant-home", tmp.resolve("ant").toString(),
        ferrite.toString());

    assertEquals(DATABASE_CONFIG, read(databaseConfig));
    // Clean-up prints no step plan.
    assertFalse(output.contains("Preupgrade steps"), output);
  }

  @Test
  void priorLocationFollowsThePriorVersionDirectories() throws IOException {
    Path ferrite = installation("ferrite", "CC", 9, 0);
    Path middle = tmp.resolve("middle");
    // Backslashes are turned to forward slashes because a backslash is an escape character in
    // properties files.
    write(middle.resolve("modules/ant/upgrade.properties"), "upgrader.priorversion.dir=" + ferrite.toString().replace('\\', '/') + "\n");
    Path target = tmp.resolve("target");
    write(target.resolve("upgrade/etc/upgrade.properties"), "upgrader.priorversion.dir=" + middle.toString().replace('\\', '/') + "\n");

    // Detection goes from the target's upgrade/etc/upgrade.properties to middle, then from
    // middle's modules/ant/upgrade.properties to the ferrite installation.
    String output = run("--dry-run", "--prior-location", target.resolve("tmp/cfg-upgrade").toString());

    assertTrue(output.contains("Installation detected at " + ferrite), output);
    assertTrue(output.contains("Normalize (phase 0)"), output);
  }
}
