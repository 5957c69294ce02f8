/*
 * Runs the mergetracker Main as a separate process for the report, list-merge-actions and
 * auto-merge commands. It checks the printed CSV, the exit status and the files left in the
 * target. upgradedInstallation() builds the fixture most tests share. write() and
 * productProperties() are static so AutoMergeRulesTest can reuse them. Each error case exits with
 * 127 and prints exactly one line naming the fault.
 */
package com.elnovio.upgrade.mergetracker.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job: Main runs in its own JVM (it ends with System.exit on errors) on an installation
 * laid out as the upgrade program leaves it.
 */
class MergeTrackerJobsTest {
  @TempDir
  Path dir;

  /** Exit status and console output of one run of Main. */
  static final class Run {
    final int status;
    final String out;

    Run(int status, String out) {
      this.status = status;
      this.out = out;
    }
  }

  /**
   * No working folder is set, so tests pass absolute target paths. The child reuses the test JVM's
   * class path.
   */
  static Run main(String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // In a reactor build the class path reaches logback twice (a module jar's own lib/); slf4j warns.
    return new Run(process.waitFor(), out.replaceAll("(?m)^SLF4J: .*\\R", ""));
  }

  static void write(Path file, String text) throws IOException {
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
  }

  static void productProperties(Path configuration, int major) throws IOException {
    // Minor and patch are 0, so the two sides read as 9.0.0 and 10.0.0.
    write(configuration.resolve("product.properties"), "product.name=Policies\nproduct.code=pc\n"
        + "product.majorversion=" + major + "\nproduct.minorversion=0\nproduct.patchversion=0\n");
  }

  /**
   * An installation upgraded from 9 to 10 (old versions in tmp/cfg-upgrade). The target's
   * configuration holds the new base files; a.txt only the customer edited, b.txt only the base,
   * c.txt nobody, d.txt the customer deleted.
   */
  static Path upgradedInstallation(Path root) throws IOException {
    Path old = root.resolve("tmp/cfg-upgrade/modules");
    productProperties(old.resolve("configuration"), 9);
    productProperties(root.resolve("modules/configuration"), 10);
    String[][] files = {
        // name, old base, old customer, new base (also in the target's configuration)
        {"a.txt", "alpha\n", "alpha customer\n", "alpha\n"},
        {"b.txt", "beta\n", "beta\n", "beta 2\n"},
        {"c.txt", "gamma\n", "gamma\n", "gamma\n"},
        {"d.txt", "delta\n", null, "delta\n"},
    };
    for (String[] file : files) {
      String path = "config/" + file[0];
      write(old.resolve("base").resolve(path), file[1]);
      // A null old customer version leaves the file out of the old configuration, which is how
      // d.txt counts as deleted by the customer.
      if (file[2] != null) {
        write(old.resolve("configuration").resolve(path), file[2]);
      }
      write(root.resolve("modules/base").resolve(path), file[3]);
      // The target's configuration starts as an exact copy of new base for every file.
      write(root.resolve("modules/configuration").resolve(path), file[3]);
    }
    return root;
  }

  @Test
  void reportPrintsEveryItemAndKeepsTheStatuses() throws Exception {
    Path target = upgradedInstallation(dir);
    Run run = main("-c", "report", "-t", target.toString());
    assertEquals(0, run.status, run.out);
    assertTrue(run.out.startsWith("MergeStatus,Resolved,ContentStatus,OldBase,OldCustomer,NewBase,NewCustomer"), run.out);
    // The four paths follow the header's column order, and a.txt is still unresolved because
    // report only reads.
    assertTrue(run.out.contains("CUSTOMER_EDIT,false,NewBase,config/a.txt,config/a.txt,config/a.txt,config/a.txt,1,0,false,Other"), run.out);
    assertTrue(run.out.contains("GW_EDIT,false,NewBase,config/b.txt"), run.out);
    // d.txt's empty OldCustomer column shows that the customer deleted it.
    assertTrue(run.out.contains("CUSTOMER_DELETE,false,NewBase,config/d.txt,,config/d.txt"), run.out);
    // Report also writes a status file per item under merge-statuses, at the item's path plus
    // .status.
    assertTrue(Files.isRegularFile(target.resolve("modules/configuration/merge-statuses/config/a.txt.status")));
  }

  @Test
  void listMergeActionsPrintsTheRulesWithoutATarget() throws Exception {
    Run run = main("-c", "list-merge-actions");
    assertEquals(0, run.status, run.out);
    assertTrue(run.out.startsWith("Id,Description,EnabledByDefault\nunchanged,"), run.out);
    assertTrue(run.out.contains("\nretire-typecodes,Retire typecodes that the base removed from typelists,false\n"), run.out);
    // trim drops the final newline, so 11 lines are the header plus ten rules.
    assertEquals(11, run.out.trim().split("\n").length, run.out);
  }

  @Test
  void autoMergeAppliesTheDefaultRulesAndSaves() throws Exception {
    Path target = upgradedInstallation(dir);
    Run run = main("-c", "auto-merge", "-t", target.toString());
    assertEquals(0, run.status, run.out);
    // Each rule prints how many items it handled, one file here.
    assertTrue(run.out.contains("  1 - Copy customer additions and edits that the base did not change\n"), run.out);
    assertTrue(run.out.contains("  1 - Delete files that the customer deleted and the base did not change\n"), run.out);
    // retire-typecodes is not enabled by default, so it does not run.
    assertFalse(run.out.contains("Retire typecodes"), run.out);
    Path configuration = target.resolve("modules/configuration");
    assertEquals("alpha customer\n", Files.readString(configuration.resolve("config/a.txt")));
    // b.txt was already new base in the target, and the base-only edit keeps it.
    assertEquals("beta 2\n", Files.readString(configuration.resolve("config/b.txt")));
    assertFalse(Files.exists(configuration.resolve("config/d.txt")));
    // The status file records the item as resolved.
    assertTrue(Files.readString(configuration.resolve("merge-statuses/config/a.txt.status")).contains("\"config/a.txt\",\"True\""));
  }

  @Test
  void autoMergeWithMergeActionsAppliesOnlyThose() throws Exception {
    Path target = upgradedInstallation(dir);
    // Several ids go in one argument, separated by spaces.
    Run run = main("-c", "auto-merge", "-t", target.toString(), "--merge-actions", "unchanged customer-delete");
    assertEquals(0, run.status, run.out);
    // Only the two named rules print, in the order given, and copy-customer-changes does not run,
    // so a.txt stays as new base.
    assertTrue(run.out.endsWith("  1 - Mark items that no side changed as resolved\n"
        + "  1 - Delete files that the customer deleted and the base did not change\n"), run.out);
    assertEquals("alpha\n", Files.readString(target.resolve("modules/configuration/config/a.txt")));
    // A later report run shows that unchanged resolved c.txt and that the status was saved.
    assertTrue(main("-c", "report", "-t", target.toString()).out.contains("NO_CHANGE,true,"));
  }

  @Test
  void errorsNameTheFaultAndFail() throws Exception {
    Run noTarget = main("-c", "report");
    assertEquals(127, noTarget.status);
    assertEquals("The option -t (--target) is required for this command\n", noTarget.out);

    // An empty folder has no product.properties under modules, so it is not an installation.
    Run noInstallation = main("-c", "auto-merge", "-t", dir.toString());
    assertEquals(127, noInstallation.status);
    assertEquals("No product installation at " + dir + ": no modules/<module>/product.properties found\n", noInstallation.out);

    // product.properties makes dir an installation, but without tmp/cfg-upgrade it is not yet
    // upgraded.
    productProperties(dir.resolve("modules/configuration"), 10);
    Run notUpgraded = main("-c", "report", "-t", dir.toString());
    assertEquals(127, notUpgraded.status);
    assertEquals("The installation " + dir + " has not been upgraded: it has no tmp/cfg-upgrade folder\n", notUpgraded.out);
  }
}
