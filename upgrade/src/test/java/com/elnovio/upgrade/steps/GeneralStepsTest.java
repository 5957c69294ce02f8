/*
 * Runs the general steps and the step list through Main, each test with its own StepRun and
 * temporary folder. The main helper passes only the given arguments, while upgrade runs an upgrade
 * of the run's installations, and the tests check the console output or the upgraded files.
 */
package com.elnovio.upgrade.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The general steps (ReformatXml, TransformDocument, CopyFilesFromResourcesToCustomerConfiguration)
 * and the step list, through the upgrade Main and the shipped YAML.
 */
class GeneralStepsTest {
  @TempDir
  Path dir;

  @Test
  void listStepsShowsTheShippedStepsWithTheirOwner() throws Exception {
    // Listing needs no installation or path.
    String out = new StepRun(dir).main("--list-steps");
    assertTrue(out.contains("## UpgradePhoneType `Elnovio, 9.0.0, PL`"), out);
    assertTrue(out.contains("## TransformDocument `Elnovio, 9.0.0, PL, Disabled`"), out);
    // A step for every version shows *.*.* in place of a version.
    assertTrue(out.contains("## ReformatXml `Elnovio, *.*.*, PL`"), out);
  }

  @Test
  void reformatXmlIndentsXmlFilesAndRunsLast() throws Exception {
    StepRun run = new StepRun(dir)
        .config("config/extensions/Types.ttx", "<?xml version=\"1.0\"?>\n<typelistextension   name=\"T\">"
            + "<typecode code=\"a\"   name=\"A\"/></typelistextension>\n")
        .config("config/locale/en_US/display.properties", "Web.Title = Title\n");
    // ReformatXml is named first, yet it runs second.
    String out = run.upgrade("--step", "ReformatXml", "--step", "FlattenConfigLocale");
    // The extra spaces are collapsed and the child is indented by two spaces.
    assertTrue(run.read("config/extensions/Types.ttx").endsWith("?>\n<typelistextension name=\"T\">\n"
        + "  <typecode code=\"a\" name=\"A\"/>\n</typelistextension>\n"));
    // The step numbering shows the order: FlattenConfigLocale is step 1 and ReformatXml is step 2
    // of 2.
    assertTrue(out.indexOf("Step 2 of 2: [PL] Reformats") > out.indexOf("Step 1 of 2: [PL] Flattens"), out);
  }

  @Test
  void transformDocumentRunsItsTransformationsOnlyWhenEnabled() throws Exception {
    String disabled = "<TextInput __disabled=\"true\" id=\"Old\"/>";
    String a = "<PCF><Page id=\"A\">" + disabled + "<TextInput id=\"Kept\"/></Page></PCF>\n";
    StepRun off = new StepRun(dir.resolve("off")).config("config/web/pcf/A.pcf", a);
    // Without --enable-step the disabled step is not run at all, so no step numbering is printed
    // and A stays unchanged.
    assertFalse(off.upgrade("--step", "TransformDocument").contains("Step 1 of"));
    assertEquals(a, off.read("config/web/pcf/A.pcf"));

    StepRun on = new StepRun(dir.resolve("on")).config("config/web/pcf/A.pcf", a)
        .config("config/web/pcf/B.pcf", "<PCF><Page   id=\"B\"/></PCF>\n");
    // The dashed name and the camel-case name refer to the same step.
    on.upgrade("--step", "transform-document", "--enable-step", "TransformDocument");
    // The element marked __disabled is removed, and the other element is kept.
    assertTrue(on.flat("config/web/pcf/A.pcf").trim().endsWith("?><PCF><Page id=\"A\"><TextInput id=\"Kept\"/></Page></PCF>"));
    // B has nothing to transform and is left exactly as written, spacing included.
    assertEquals("<PCF><Page   id=\"B\"/></PCF>\n", on.read("config/web/pcf/B.pcf"));
  }

  @Test
  void copyFilesFromResourcesCreatesOnlyMissingFilesInTheCustomerConfiguration() throws Exception {
    StepRun run = new StepRun(dir);
    String step = "CopyFilesFromResourcesToCustomerConfiguration";
    // No configuration files are seeded; the step brings the file itself.
    String out = run.upgrade("--step", step, "--enable-step", step);
    assertTrue(out.contains("Created a new file 'configuration/gsrc/gw/api/phone/EntityPhoneMapper.gs'"), out);
    assertTrue(run.read("gsrc/gw/api/phone/EntityPhoneMapper.gs").contains("class EntityPhoneMapper {"));
    // Nothing is written into the base module of the temporary copy.
    assertFalse(Files.exists(dir.resolve("tgt/tmp/cfg-upgrade/modules/base/gsrc")));
  }
}
