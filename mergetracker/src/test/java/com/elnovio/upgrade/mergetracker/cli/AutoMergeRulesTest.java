/*
 * Runs the auto-merge rules in-process on installations built in a temp folder and checks the
 * merge items and files they leave. file() lays out up to four versions of a path, and typelist()
 * builds typelist XML. context() writes product.properties for versions 9 and 10 before building a
 * MergeTrackerContext through the Guice injector. autoMerge() runs CommandLineAutoMerge with the
 * default rules, then reopens the database from a fresh context so the checks see what was
 * persisted.
 */
package com.elnovio.upgrade.mergetracker.cli;

import static com.elnovio.upgrade.mergetracker.cli.MergeTrackerJobsTest.productProperties;
import static com.elnovio.upgrade.mergetracker.cli.MergeTrackerJobsTest.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolver;
import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolverRegistry;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.Version;
import com.elnovio.upgrade.plugin.merge.persistence.ContextFactory;
import com.elnovio.upgrade.plugin.merge.persistence.MergeItemDatabase;
import com.elnovio.upgrade.plugin.merge.persistence.MergeTrackerContext;
import com.elnovio.upgrade.plugin.upgrade.InstallationsFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules auto-merge rests on, run on the merge tracker as MergeTrackerModule wires it.
 */
class AutoMergeRulesTest {
  private static final String TYPELISTS = "config/extensions/typelist/";

  @TempDir
  Path root;

  /**
   * JUnit makes a new instance per test, so each test gets its own injector, shared by every
   * context that test creates.
   */
  private final Injector injector = Guice.createInjector(new MergeTrackerModule());

  /** Writes one file in its four versions; null leaves a version out. */
  private void file(String path, String oldBase, String oldCustomer, String newBase, String newCustomer) throws IOException {
    // Old versions go under tmp/cfg-upgrade/modules and new ones under modules, each with a base
    // and a configuration side.
    String[][] versions = {
        {"tmp/cfg-upgrade/modules/base/", oldBase}, {"tmp/cfg-upgrade/modules/configuration/", oldCustomer},
        {"modules/base/", newBase}, {"modules/configuration/", newCustomer}};
    for (String[] version : versions) {
      if (version[1] != null) {
        write(root.resolve(version[0] + path), version[1]);
      }
    }
  }

  /**
   * Each "code=desc" becomes a typecode whose code and name are the part before "=" and whose desc
   * is the part after. For example, "b=base" gives code b, name b, desc base. An argument without
   * "=" throws.
   */
  private static String typelist(String... typecodes) {
    return "<?xml version=\"1.0\"?>\n<typelist xmlns=\"http://elnovio.com/typelists\" name=\"T\">\n"
        + Arrays.stream(typecodes).map(c -> "  <typecode code=\"" + c.split("=")[0]
        + "\" name=\"" + c.split("=")[0] + "\" desc=\"" + c.split("=")[1] + "\"/>\n").collect(Collectors.joining())
        + "</typelist>\n";
  }

  private MergeTrackerContext context() throws IOException {
    // Version 9 on the old side and 10 on the new mark the folder as an upgraded installation, and
    // both files must exist before create runs.
    productProperties(root.resolve("tmp/cfg-upgrade/modules/configuration"), 9);
    productProperties(root.resolve("modules/configuration"), 10);
    return injector.getInstance(ContextFactory.class)
        .createMergeTrackerContext(injector.getInstance(InstallationsFactory.class).create(root).get());
  }

  /** Runs the default rules, then returns the items by path as a fresh run reads them. */
  private Map<String, MergeItem> autoMerge() throws IOException {
    MergeTrackerContext context = context();
    MergeItemDatabase database = context.mergeItemDatabase();
    // The database is initialized before the merge reads its items.
    database.initialize();
    new CommandLineAutoMerge(database).merge(context.mergeSolverRegistry().getDefaultSolvers());
    // A second context reads from disk, so the result reflects what the merge saved rather than
    // the first database's memory.
    MergeItemDatabase after = context().mergeItemDatabase();
    after.initialize();
    return after.getMergeItems().stream().collect(Collectors.toMap(MergeItem::primaryPath, Function.identity()));
  }

  /**
   * A rule acts only while the target file is still the New Base version, so a
   * file the target no longer holds (or already changed) is left alone, even if one side edited it.
   */
  @Test
  void rulesActOnlyWhileTheTargetFileIsTheNewBaseVersion() throws IOException {
    // a.txt was edited by the customer, but the target has no copy of it.
    file("config/a.txt", "alpha\n", "alpha customer\n", "alpha\n", null);
    // b.txt was edited by the customer, and the target still holds new base, so the edit is copied
    // and the item resolved.
    file("config/b.txt", "beta\n", "beta customer\n", "beta\n", "beta\n");
    Map<String, MergeItem> items = autoMerge();

    MergeItem missing = items.get("config/a.txt");
    assertEquals(MergeStatus.CUSTOMER_EDIT, missing.status().mergeStatus());
    assertEquals(Version.NewCustomer, missing.status().contentStatus());
    assertFalse(missing.isResolved());
    assertFalse(Files.exists(root.resolve("modules/configuration/config/a.txt")));

    assertTrue(items.get("config/b.txt").isResolved());
    assertEquals("beta customer\n", Files.readString(root.resolve("modules/configuration/config/b.txt")));
  }

  @Test
  void bothEditedFilesMergeOnlyWithoutConflicts() throws IOException {
    String conflicting = typelist("a=a", "b=customer");
    // T1: the customer added c and the base added d, which don't clash, so the merged file holds
    // both.
    file(TYPELISTS + "T1.tti", typelist("a=a"), typelist("a=a", "c=c"), typelist("a=a", "d=d"), typelist("a=a", "d=d"));
    // T2: the customer and the base each changed the desc of b, so the file keeps the new base
    // version and stays unresolved.
    file(TYPELISTS + "T2.tti", typelist("a=a", "b=b"), conflicting, typelist("a=a", "b=base"), typelist("a=a", "b=base"));
    Map<String, MergeItem> items = autoMerge();

    assertTrue(items.get(TYPELISTS + "T1.tti").isResolved());
    String merged = Files.readString(root.resolve("modules/configuration/" + TYPELISTS + "T1.tti"));
    assertTrue(merged.contains("code=\"c\"") && merged.contains("code=\"d\""), merged);

    MergeItem unresolved = items.get(TYPELISTS + "T2.tti");
    assertEquals(MergeStatus.BOTH_EDIT, unresolved.status().mergeStatus());
    assertFalse(unresolved.isResolved());
    assertEquals(typelist("a=a", "b=base"), Files.readString(root.resolve("modules/configuration/" + TYPELISTS + "T2.tti")));
  }

  @Test
  void unknownMergeActionIdsFallBackToTheDefaults() throws IOException {
    AutoMergeSolverRegistry registry = context().mergeSolverRegistry();
    List<String> defaults = registry.getDefaultSolvers().stream().map(AutoMergeSolver::getId).collect(Collectors.toList());
    // The default rules run in this order.
    assertEquals(List.of("unchanged", "copy-customer-changes", "customer-delete", "base-add-edit-delete",
        "merge-non-conflicting", "merge-conflicting", "copy-both-add-no-difference"), defaults);
    // When no id is known, the empty string included, the default rules apply.
    assertEquals(registry.getDefaultSolvers(), registry.getSolvers(List.of("", "no-such-rule")));
    // When at least one id is known, unknown ids are dropped and only the known ones remain.
    assertEquals(List.of(registry.getSolver("both-add-edit")), registry.getSolvers(List.of("both-add-edit", "nope")));
  }
}
