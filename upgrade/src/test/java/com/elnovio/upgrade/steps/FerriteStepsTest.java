/*
 * Tests of single upgrade steps. Each test seeds configuration files through StepRun.config, runs
 * Main with one --step, and checks files read back from the upgraded copy. read returns text as
 * written. flat is used where the expected markup has no whitespace between elements. upgraded
 * gives the Path for existence checks. upgrade uses the run's default versions, while upgradeFrom
 * takes a product code and source and target majors.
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
 * One test a Ferrite step (steps/ferrite/pl): the upgrade Main from an 8.0.0 source to a 9.0.0
 * target with only that step picked by --step, registered and configured by the shipped YAML.
 */
class FerriteStepsTest {
  /**
   * A test with two runs gives each its own subfolder, so their installations do not collide.
   */
  @TempDir
  Path dir;

  /**
   * Relative to the configuration module, as are all paths passed to config and read.
   */
  static final String PCF = "config/web/pcf/Sample.pcf";

  /**
   * Wraps body in an XML declaration, a PCF root and a Page with id Sample; body lines carry their
   * own indent and newline.
   */
  static String pcf(String body) {
    return "<?xml version=\"1.0\"?>\n<PCF>\n  <Page id=\"Sample\">\n" + body + "  </Page>\n</PCF>\n";
  }

  @Test
  void flattenConfigLocaleMovesLocaleFoldersIntoFileNames() throws Exception {
    // Locale folders en_US and fr_FR; the second file has a double suffix.
    StepRun run = new StepRun(dir).config("config/locale/en_US/display.properties", "a = b\n")
        .config("config/locale/fr_FR/typelist.properties.merged", "c = d\n");
    run.upgrade("--step", "FlattenConfigLocale");
    // The locale is put before the first dot of the name: display.properties in en_US becomes
    // display_en_US.properties, and typelist.properties.merged in fr_FR becomes
    // typelist_fr_FR.properties.merged.
    assertEquals("a = b\n", run.read("config/locale/display_en_US.properties"));
    assertEquals("c = d\n", run.read("config/locale/typelist_fr_FR.properties.merged"));
    // The emptied locale folder is gone afterwards.
    assertFalse(Files.exists(run.upgraded("config/locale/en_US")));
  }

  @Test
  void upgradePhoneTypeAddsEnhancementMapperPluginCallFieldsAndMapperClass() throws Exception {
    // Contact has one phone column, WorkPhone, beside a varchar; the plugin's mappers function
    // builds and returns phoneMapper before a second function, name.
    StepRun run = new StepRun(dir)
        .config("config/extensions/Contact.etx", "<extension entityName=\"Contact\">"
            + "<column name=\"WorkPhone\" type=\"phone\"/><column name=\"Name\" type=\"varchar\"/></extension>")
        .config("gsrc/gw/api/phone/DefaultPhoneNormalizerPlugin.gs", "  function mappers() {\n"
            + "    var phoneMapper = new ArrayList<EntityPhoneMapper>()\n    return phoneMapper\n  }\n"
            + "  function name() : String {\n    return \"x\"\n  }\n");
    run.upgrade("--step", "UpgradePhoneType");
    // A new enhancement named after the entity gains a display property for the phone column.
    assertTrue(run.read("gsrc/gw/api/phone/enhancements/Ex_ContactEnhancement.gsx")
        .contains("enhancement Ex_ContactEnhancement : entity.Contact {\n\n  property get GWUWorkPhoneDisplay()"));
    // The country and extension field names come from the column name: WorkPhone gives
    // WorkPhoneCountry and WorkPhoneExtension.
    assertTrue(run.read("gsrc/gw/api/phone/ContactPhoneMappers.gs").contains("new EntityPhoneMapper(Contact)\n"
        + "              .withPhoneColumns(\"WorkPhoneCountry\", \"WorkPhone\", \"WorkPhoneExtension\")\n"));
    // The mapper call is inserted before the return inside mappers, and name stays as it was.
    assertTrue(run.read("gsrc/gw/api/phone/DefaultPhoneNormalizerPlugin.gs")
        .contains("ContactPhoneMappers.addContactPhoneMappers(phoneMapper)\n      return phoneMapper\n  }\n"
            + "  function name() : String {\n    return \"x\""));
    // The phone column gains columnParams naming the two new fields, which are appended after
    // Name: a typekey for the country and a varchar of size 60 for the extension.
    assertTrue(run.flat("config/extensions/Contact.etx").contains("<column name=\"WorkPhone\" type=\"phone\">"
        + "<columnParam name=\"phonecountrycodeProperty\" value=\"WorkPhoneCountry\"/>"
        + "<columnParam name=\"extensionProperty\" value=\"WorkPhoneExtension\"/></column>"
        + "<column name=\"Name\" type=\"varchar\"/>"
        + "<typekey desc=\"WorkPhoneCountry phone country code.\" name=\"WorkPhoneCountry\" nullok=\"true\" "
        + "typelist=\"PhoneCountryCode\"/><column desc=\"WorkPhoneExtension phone extension.\" "
        + "name=\"WorkPhoneExtension\" nullok=\"true\" type=\"varchar\"><columnParam name=\"size\" value=\"60\"/>"));
    // The mapper class that the new code refers to is added as well.
    assertTrue(Files.exists(run.upgraded("gsrc/gw/api/phone/EntityPhoneMapper.gs")));
  }

  @Test
  void upgradePhoneTypeKeepsAnExistingEnhancement() throws Exception {
    // An enhancement of that name already exists in the configuration.
    String own = "enhancement Ex_ContactEnhancement : entity.Contact {}\n";
    StepRun run = new StepRun(dir).config("config/extensions/Contact.etx", "<extension entityName=\"Contact\">"
        + "<column name=\"WorkPhone\" type=\"phone\"/></extension>")
        .config("gsrc/gw/api/phone/enhancements/Ex_ContactEnhancement.gsx", own);
    run.upgrade("--step", "UpgradePhoneType");
    // The existing enhancement is left exactly as it was, not replaced by a generated one.
    assertEquals(own, run.read("gsrc/gw/api/phone/enhancements/Ex_ContactEnhancement.gsx"));
  }

  @Test
  void updateDatatypesReportsAFileThatIsNoXmlAsUnparsable() throws Exception {
    // Neither file is well-formed XML; the second name holds a percent sign.
    StepRun run = new StepRun(dir).config("config/extensions/A.eti", "<entity")
        .config("config/extensions/B%d.eti", "<entity");
    String out = run.upgrade("--step", "UpdateDatatypes");
    // An unparsable file is reported as unsupported, not as a failed upgrade.
    assertTrue(out.contains("A.eti' - the step does not support this file type") && !out.contains("Failed to upgrade"), out);
    // The name appears literally, %d included.
    assertTrue(out.contains("B%d.eti' - the step does not support this file type"), out);
  }

  @Test
  void disabledPcfElementsRestoresCommentedWidgetsAsDisabled() throws Exception {
    // Three comments: a commented widget, a plain note, and one whose text is not well-formed XML
    // because of the bare "<".
    StepRun run = new StepRun(dir).config(PCF, pcf("    <!-- <TextInput id=\"Old\"/> -->\n"
        + "    <!-- a note -->\n    <!-- <Code>x < y</Code> -->\n"));
    run.upgrade("--step", "DisabledPcfElements");
    String pcf = run.flat(PCF);
    // Only the widget becomes an element again, marked __disabled="true"; the other two comments
    // stay as they were.
    assertTrue(pcf.contains("<Page id=\"Sample\"><TextInput __disabled=\"true\" id=\"Old\"/><!-- a note -->"
        + "<!-- <Code>x < y</Code> --></Page>"), pcf);
  }

  @Test
  void updateDatatypesSpellsColumnTypesAsTheDtiFiles() throws Exception {
    // The dti file spells the type PhoneStrict; column P uses it in lower case, and column Q names
    // a type with no dti file.
    StepRun run = new StepRun(dir).config("config/datatypes/PhoneStrict.dti", "<DataTypeDef/>")
        .config("config/extensions/A.eti", "<entity entity=\"A\"><column name=\"P\" type=\"phonestrict\"/>"
            + "<column name=\"Q\" type=\"other\"/></entity>");
    run.upgrade("--step", "UpdateDatatypes");
    // P takes the dti spelling, and Q is unchanged.
    assertTrue(run.flat("config/extensions/A.eti").contains("<column name=\"P\" type=\"PhoneStrict\"/>"
        + "<column name=\"Q\" type=\"other\"/>"));
  }

  @Test
  void copySchemaLocationsWritesGwxmlmoduleForTheProduct() throws Exception {
    // Two schemas, the second in an archiving namespace, which the result leaves out.
    StepRun run = new StepRun(dir).config("config/xml/schemalocations.xml", "<schemaLocations xmlns=\"urn:s\">"
        + "<schema xmlNamespace=\"urn:a\" resourcePath=\"a.xsd\" externalLocations=\"\"/>"
        + "<schema xmlNamespace=\"http://elnovio.com/archiving\" resourcePath=\"b.xsd\"/></schemaLocations>");
    run.upgrade("--step", "CopySchemaLocationsToGwxmlmodule");
    // The module takes its name and product setting from pc, and the attributes move to dashed
    // names. The XML declaration is stripped with replaceFirst before comparing.
    assertEquals("<module name=\"pc-customer-build\"><dependencies><dependency name=\"pc\"/></dependencies>"
        + "<settings><setting name=\"gx.product\" value=\"pc\"/></settings><schema-locations>"
        + "<schema external-locations=\"\" resource-path=\"a.xsd\" xml-namespace=\"urn:a\"/></schema-locations>"
        + "</module>", run.flat("res/gwxmlmodule.xml").replaceFirst("^<\\?xml[^>]*>", "").trim());
  }

  @Test
  void removeUnreachableRulesDeletesRulesThatNoOrderTxtLists() throws Exception {
    // A rule set with its _dir folder, whose order.txt lists only Listed.
    StepRun run = new StepRun(dir).config("config/rules/Validation.grs", "")
        .config("config/rules/Validation_dir/order.txt", "Listed\n")
        .config("config/rules/Validation_dir/Listed.gr", "").config("config/rules/Validation_dir/Orphan.gr", "")
        .config("config/rules/Validation_dir/Old_dir/Inner.gr", "");
    String out = run.upgrade("--step", "RemoveUnreachableRules");
    assertTrue(Files.exists(run.upgraded("config/rules/Validation_dir/Listed.gr")));
    // The unlisted rule file is deleted.
    assertFalse(Files.exists(run.upgraded("config/rules/Validation_dir/Orphan.gr")), out);
    // So are the rules in a nested folder that order.txt does not list.
    assertFalse(Files.exists(run.upgraded("config/rules/Validation_dir/Old_dir/Inner.gr")), out);
  }

  @Test
  void renameDisplaykeyAppliesTheApiDiffRenamesUpToTheTarget() throws Exception {
    StepRun run = new StepRun(dir).config("config/locale/display.properties", "Web.OldKey = a\nWeb.Later = b\n")
        .config("gsrc/acme/K.gs", "var s = displaykey.Web.OldKey\n")
        .config(PCF, pcf("    <Label label=\"displaykey.Web.OldKey\"/>\n"));
    // Runs a PX upgrade from 8 to 9, the versions the rename applies to here.
    String out = run.upgradeFrom("PX", "8", "9", "--step", "RenameDisplaykey");
    assertTrue(out.contains("Going to replace each Web.OldKey occurrence with Web.NewKey"), out);
    // The key is renamed in the properties file, in Gosu source and in the PCF attribute; the
    // other key stays.
    assertEquals("Web.NewKey = a\nWeb.Later = b\n", run.read("config/locale/display.properties"));
    assertEquals("var s = displaykey.Web.NewKey\n", run.read("gsrc/acme/K.gs"));
    assertTrue(run.read(PCF).contains("displaykey.Web.NewKey"));
  }

  @Test
  void renameDisplaykeyRenamesOnlyTheWholeKeyTakenLiterally() throws Exception {
    // Near misses of Web.OldKey: a longer key, X instead of the dot, the key as a suffix, and the
    // key as the prefix of a dotted child.
    StepRun run = new StepRun(dir).config("config/locale/display.properties",
        "Web.OldKey = a\nWeb.OldKeyLong = b\nWebXOldKey = c\nA.Web.OldKey = d\nWeb.OldKey.Sub = e\n");
    run.upgradeFrom("PX", "8", "9", "--step", "RenameDisplaykey");
    // Only the exact key on the first line changes; WebXOldKey staying shows that the dot is not
    // treated as a wildcard.
    assertEquals("Web.NewKey = a\nWeb.OldKeyLong = b\nWebXOldKey = c\nA.Web.OldKey = d\nWeb.OldKey.Sub = e\n",
        run.read("config/locale/display.properties"));
  }

  @Test
  void changeArrayCastsToEnhancementRewritesCastsAndWritesTheEnhancement() throws Exception {
    // Two casts; the one applied to null is not rewritten.
    String util = "return o as String[]\nreturn null as String[]\n";
    StepRun run = new StepRun(dir.resolve("ferrite")).config("gsrc/acme/Util.gs", util)
        .config(PCF, pcf("    <Input value=\"list as gw.Foo[]\"/>\n"));
    run.upgrade("--step", "ChangeArrayCastsToEnhancement");
    assertEquals("return o.asArrayOf(String)\nreturn null as String[]\n", run.read("gsrc/acme/Util.gs"));
    // Casts inside PCF expressions are rewritten too, and an AsArrayOf enhancement is written to
    // support the new call.
    assertTrue(run.read(PCF).contains("value=\"list.asArrayOf(gw.Foo)\""));
    assertTrue(run.read("gsrc/com/gw/AsArrayOfEnhancement.gsx").contains("enhancement AsArrayOfEnhancement : Object {"));

    // to 10: the old enhancement is commented out (with a stub) and the V10 one written beside it
    StepRun granite = new StepRun(dir.resolve("granite")).config("gsrc/acme/Util.gs", util)
        .config("gsrc/com/gw/AsArrayOfEnhancement.gsx", "package com.gw\nenhancement AsArrayOfEnhancement : Object {}\n");
    // The second run goes from 8 to 10 with the enhancement already present.
    granite.upgradeFrom("PC", "8", "10", "--step", "ChangeArrayCastsToEnhancement");
    // Every line of the old enhancement is commented out with //.
    assertTrue(granite.read("gsrc/com/gw/AsArrayOfEnhancement.gsx").startsWith("//package com.gw\n//enhancement"));
    assertTrue(granite.read("gsrc/com/gw/AsArrayOfEnhancementV10.gsx").contains("// Warning: this file replaced "
        + "AsArrayOfEnhancement.gsx from previous installation"));
  }

  @Test
  void fixBrokenEmeraldTriggerDropsTheFlattenedCopiesOfAFormatCell() throws Exception {
    // Cell c holds an InputSet with Label L followed by a TextInput showing L; cell d holds an
    // InputIterator with Label M followed by a TextInput showing M; cell e is empty.
    StepRun run = new StepRun(dir).config(PCF, pcf("    <Panel id=\"P\"><Row><FormatCell id=\"c\">"
        + "<InputSet><Label label=\"L\"/></InputSet><TextInput labelAbove=\"true\" value=\"L\"/></FormatCell></Row>"
        + "<Row><FormatCell id=\"d\"><InputIterator><Label label=\"M\"/></InputIterator><TextInput labelAbove=\"true\" "
        + "value=\"M\"/></FormatCell><FormatCell id=\"e\"/></Row></Panel>\n"));
    run.upgrade("--step", "FixBrokenEmeraldTrigger");
    String pcf = run.flat(PCF);
    // Cell c becomes a DetailViewPanel wrapping its InputSet in an InputColumn and is placed
    // before the Panel, and its trailing TextInput copy is dropped.
    assertTrue(pcf.contains("<DetailViewPanel id=\"c\"><InputColumn><InputSet><Label label=\"L\"/></InputSet>"
        + "</InputColumn></DetailViewPanel><Panel id=\"P\">"), pcf);
    // In d the iterator holds the TextInput in place of the Label, and e is untouched.
    assertTrue(pcf.contains("<Row><FormatCell id=\"d\"><InputIterator><TextInput labelAbove=\"true\" value=\"M\"/>"
        + "</InputIterator></FormatCell>"
        + "<FormatCell id=\"e\"/></Row>"), pcf);
  }

  @Test
  void replaceImplementsEntityAdapterMovesRequiresAndAdapterToImplementsInterface() throws Exception {
    // The delegate Doer requires an interface. Thing implements "doer" in lower case with adapter
    // A, and "Unknown", which matches no delegate, with adapter B.
    StepRun run = new StepRun(dir).config("config/extensions/Doer.eti", "<delegate name=\"Doer\" requires=\"acme.IDoer\"/>")
        .config("config/extensions/Thing.eti", "<entity entity=\"Thing\"><implementsEntity name=\"doer\" adapter=\"A\"/>"
            + "<implementsEntity name=\"Unknown\" adapter=\"B\"/></entity>");
    run.upgrade("--step", "ReplaceImplementsEntityAdapter");
    // requires moves into an implementsInterface child of the delegate.
    assertTrue(run.flat("config/extensions/Doer.eti").contains("<delegate name=\"Doer\">"
        + "<implementsInterface iface=\"acme.IDoer\"/></delegate>"));
    // The adapter of doer becomes impl beside the delegate's interface. For Unknown, whose
    // interface cannot be found, a note is written and only impl is set.
    assertTrue(run.flat("config/extensions/Thing.eti").contains("<implementsEntity name=\"doer\"/>"
        + "<implementsInterface iface=\"acme.IDoer\" impl=\"A\"/><implementsEntity name=\"Unknown\"/>"
        + "<!-- UPGRADE NOTE: Could not determine the requires interface for the implemented entity -->"
        + "<implementsInterface impl=\"B\"/>"));
  }
}
