/*
 * Checks three rules that preupgrade jobs rely on, each against its own small input. The first
 * test reads the Java version and word size from sample 'java -version' text, and expects output
 * it cannot read to be rejected. The second builds a plan for one release and product, and checks
 * how the configured steps are split into execution phases in both modes of executionPhases. The
 * third writes a two-entry API diff file to a temporary folder and checks the rename type, names
 * and comment that the parser reads from each entry.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.elnovio.upgrade.apidiffs.ApiDiffTxtFileParser;
import com.elnovio.upgrade.apidiffs.commons.CommonApiDiffParams;
import com.elnovio.upgrade.apidiffs.renames.RenameType;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import com.elnovio.upgrade.plan.PreupgradePlanBuilder;
import com.elnovio.upgrade.upgrade.PreupgradeExecutionPhase;
import com.elnovio.upgrade.util.Java;
import com.elnovio.upgrade.util.JavaCommandLine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Rules the preupgrade jobs rest on: the Java version check, step phases, renames read from API diffs.
 */
class PreupgradeRulesTest {

  @Test
  void javaVersionIsReadFromTheOutputOfJavaVersion() {
    // From this output the major version "1.8" is expected from "1.8.0_181", and bits64 is
    // expected to be true because of the "64-Bit" VM line.
    Java.Info info = JavaCommandLine.parseInfo("java version \"1.8.0_181\"\nJava HotSpot(TM) 64-Bit Server VM");
    assertEquals("1.8", info.version);
    assertTrue(info.bits64);
    // The same form of output without a 64-bit VM line must give bits64 false.
    assertFalse(JavaCommandLine.parseInfo("java version \"1.7.0_80\"\nClient VM").bits64);

    // A newer 'openjdk version' line is rejected with IllegalArgumentException, and the assertion
    // below checks that the message starts with the expected text.
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
        () -> JavaCommandLine.parseInfo("openjdk version \"17.0.2\" 2022-01-18"));
    assertTrue(e.getMessage().startsWith("Cannot read the Java version from the output of 'java -version'"), e.getMessage());
  }

  @Test
  void ungroupedStepsRunOneAPhaseButTheDestructiveOnesTogetherLast() {
    // The release and product decide which steps apply, so the two steps marked below as not
    // applicable must be missing from every phase.
    PreupgradePlanBuilder plan = new PreupgradePlanBuilder(Release.EMERALD, Product.PC);
    plan.configureSteps(PreupgradeSteps.DisplayKey, PreupgradeSteps.Normalize, PreupgradeSteps.CaseSensitivity,
        PreupgradeSteps.FixInequalityOperator, PreupgradeSteps.XmlApi, PreupgradeSteps.CurrentLocation,
        // Not applicable to PC and to EMERALD
        PreupgradeSteps.ClaimSnapshot, PreupgradeSteps.SortByAttributeCaseSensitivity);

    // Without the flag, each remaining step runs in its own phase in configured order. DisplayKey
    // and XmlApi are moved together into one final phase, even though DisplayKey was configured
    // first.
    assertEquals(List.of("[Normalize]", "[CaseSensitivity]", "[FixInequalityOperator]", "[CurrentLocation]", "[DisplayKey, XmlApi]"),
        names(plan.executionPhases(false)));
    // With the flag set to true, FixInequalityOperator and CurrentLocation share one phase, and
    // the last phase stays the same.
    assertEquals(List.of("[Normalize]", "[CaseSensitivity]", "[FixInequalityOperator, CurrentLocation]", "[DisplayKey, XmlApi]"),
        names(plan.executionPhases(true)));
    // A second configureSteps call, here with a step already configured, must throw.
    assertThrows(IllegalArgumentException.class, () -> plan.configureSteps(PreupgradeSteps.Normalize));
  }

  /**
   * Renders each phase as the Arrays.toString of its source steps, for example "[DisplayKey,
   * XmlApi]", so whole plans can be compared as lists of strings.
   */
  private static List<String> names(PreupgradeExecutionPhase... phases) {
    return Arrays.stream(phases).map(phase -> Arrays.toString(phase.sourceSteps())).collect(Collectors.toList());
  }

  @Test
  void renamedClassesAndDisplayKeysAreReadFromApiDiffs(@TempDir Path tmp) throws IOException {
    Path diffs = tmp.resolve("apidiffs.txt");
    // Entries are separated by blank lines after a leading comment line. Each entry holds a "from
    // to" line, then a second line, and the second entry adds a free-text comment as its third
    // line.
    Files.write(diffs, ("# renames\n\ngw.api.Old gw.api.New\n10.0.0 cc\n\n"
        + "displaykey.Web.Old displaykey.Web.New\n10.0.0 cc\nkeys moved\n").getBytes(StandardCharsets.UTF_8));
    // The parser takes a supplier of the file's URL. toURL can throw MalformedURLException, an
    // IOException, which is wrapped because the supplier cannot throw checked exceptions.
    ApiDiffTxtFileParser parser = new ApiDiffTxtFileParser(() -> {
      try {
        return diffs.toUri().toURL();
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    });

    // One change string per entry is expected, in file order, so index 0 is the class rename and
    // index 1 is the display key rename.
    List<String> changes = parser.getApiChanges();
    CommonApiDiffParams type = parser.getApiDiffParams(changes.get(0));
    CommonApiDiffParams key = parser.getApiDiffParams(changes.get(1));

    // A plain class name is expected to be read as a FILE rename. The "displaykey." prefix gives
    // DISPLAYKEY, and the name is stored without that prefix.
    assertEquals(RenameType.FILE, type.getChangedFrom().getRenameType());
    assertEquals("gw.api.New", type.getChangedTo().getName());
    assertEquals(RenameType.DISPLAYKEY, key.getChangedFrom().getRenameType());
    assertEquals("Web.Old", key.getChangedFrom().getName());
    // The entry's third line becomes its comment.
    assertEquals("keys moved", key.getComment());
  }
}
