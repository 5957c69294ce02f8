/*
 * Tests of single upgrade steps, each reading its result back from the upgraded copy. A new
 * StepRun is made before each test, and the instance helpers forward to it. upgrade fixes the
 * versions at 9 to 10 and puts the chosen step before any extra options. Where a step compares
 * with other installations, tests write files directly into the target's configuration (tgt) or
 * the source's base module (src/modules/base) with StepRun.write.
 */
package com.elnovio.upgrade.steps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elnovio.upgrade.steps.StepRun.write;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a Granite step (steps/granite/pl and bc): the upgrade Main runs in its own JVM (it ends
 * with System.exit) from a 9.0.0 source installation into a 10.0.0 target, with only that step
 * picked by --step, so the shipped steps/elnovio YAML registers and configures it. The result is
 * read from the temporary copy, tmp/cfg-upgrade/modules/configuration under the target.
 */
class GraniteStepsTest {
  @TempDir
  Path dir;

  /**
   * Replaced before every test, so no files carry over between tests.
   */
  private StepRun run;

  @BeforeEach
  void installations() {
    run = new StepRun(dir);
  }

  void config(String file, String text) throws IOException {
    run.config(file, text);
  }

  /** Source (9.0.0) and target (10.0.0) installations of product, then Main with --step step. */
  String upgrade(String product, String step, String... more) throws Exception {
    // The step goes first, and extra options such as --mode follow it.
    List<String> options = new ArrayList<>(List.of("--step", step));
    options.addAll(List.of(more));
    return run.upgradeFrom(product, "9", "10", options.toArray(new String[0]));
  }

  Path upgraded(String file) {
    return run.upgraded(file);
  }

  String read(String file) throws IOException {
    return run.read(file);
  }

  String flat(String file) throws IOException {
    return run.flat(file);
  }

  static final String PCF = "config/web/pcf/Sample.pcf";

  /**
   * Like the other step tests' wrapper, but with a Screen root element instead of a Page.
   */
  static String pcf(String body) {
    return "<?xml version=\"1.0\"?>\n<PCF>\n  <Screen id=\"Sample\">\n" + body + "  </Screen>\n</PCF>\n";
  }

  @Test
  void appendListViewPagingMovesToTheNextRowIteratorOrLeavesANote() throws Exception {
    // Three TitleBars with the attribute: the first is followed by a ListViewPanel with a
    // RowIterator, the second stands alone, and the third sets it to false.
    config(PCF, pcf("    <TitleBar appendListViewPaging=\"true\"/>\n"
        + "    <ListViewPanel><RowIterator elementName=\"row\"/></ListViewPanel>\n"
        + "    <TitleBar appendListViewPaging=\"true\" title=\"alone\"/>\n"
        + "    <TitleBar appendListViewPaging=\"false\" title=\"off\"/>\n"));
    upgrade("PC", "AppendListViewPaging");
    String pcf = read(PCF);
    // The first TitleBar's setting moves to the next RowIterator as appendPageInfo.
    assertTrue(pcf.contains("<RowIterator appendPageInfo=\"true\" elementName=\"row\"/>"), pcf);
    // The lone TitleBar loses the attribute, and a note goes before it.
    assertTrue(pcf.contains("<!--UPGRADE NOTE: `appendListViewPaging` is removed from TitleBar, please add "
        + "`appendPageInfo` to the corresponding ListView RowIterator-->\n    <TitleBar title=\"alone\"/>"), pcf);
    // The attribute is removed everywhere, the false one included.
    assertFalse(pcf.contains("appendListViewPaging="), pcf);
    // split yields one more part than there are notes, so 2 parts mean exactly one note and none
    // for the false one.
    assertEquals(1, pcf.split("UPGRADE NOTE").length - 1, pcf);
  }

  @Test
  void panelIteratorRemoveLinkBecomesANoteInPlaceOfItOrItsOnlyParent() throws Exception {
    // Iterator "one" contains only the link, while "two" contains the link and a Label.
    config(PCF, pcf("    <PanelIterator id=\"one\"><PanelIteratorRemoveLink/></PanelIterator>\n"
        + "    <PanelIterator id=\"two\"><PanelIteratorRemoveLink/><Label id=\"kept\"/></PanelIterator>\n"));
    upgrade("PC", "PanelIteratorRemoveLink");
    String pcf = flat(PCF);
    String note = "<!--UPGRADE NOTE: `PanelIteratorRemoveLink` node is removed, please re-configure using either "
        + "IteratorButton or removeButton for the PanelIterator-->";
    // As the link is the only child of "one", the whole iterator is replaced by the note.
    assertFalse(pcf.contains("id=\"one\"") || pcf.contains("<PanelIteratorRemoveLink"), pcf);
    // In "two" only the link is replaced, and the Label is kept.
    assertTrue(pcf.contains("<PanelIterator id=\"two\">" + note + "<Label id=\"kept\"/>"), pcf);
  }

  @Test
  void pcfChartsRewritesRoundAndContinuousCharts() throws Exception {
    // A pie chart with width, height and innerPadding; an XYLine chart with a Date domain axis,
    // margins, a category label orientation and a colour given as rgb.
    config(PCF, pcf("    <ChartPanel id=\"pie\" type=\"Pie\" width=\"300px\" height=\"200\" innerPadding=\"2\">"
        + "<DataSeries label=\"Amount\"/></ChartPanel>\n"
        + "    <ChartPanel id=\"line\" type=\"XYLine\" categoryLabelOrientation=\"UP_45\">"
        + "<DomainAxis type=\"Date\" lowerMargin=\"0.1\"/><RangeAxis lowerMargin=\"0.2\"/>"
        + "<DualAxisDataSeries categoryLabel=\"x\" rgb=\"3A7FCC\" autoRange=\"true\"/></ChartPanel>\n"));
    upgrade("PC", "PcfCharts");
    String pcf = flat(PCF);
    // width becomes expressionWidth, innerPadding is dropped, and the series label becomes
    // categoryLabel.
    assertTrue(pcf.contains("<ChartPanel expressionWidth=\"300px\" height=\"200\" id=\"pie\" type=\"Pie\">"
        + "<DataSeries categoryLabel=\"Amount\"/></ChartPanel>"), pcf);
    // The hex rgb value becomes a GWColor expression, with its quotes escaped as &quot; inside the
    // attribute.
    String color = "gw.api.web.color.GWColor.createFromHex(&quot;#3A7FCC&quot;)";
    // The XYLine chart becomes TimeSeries; the orientation moves onto the DomainAxis as
    // labelOrientation; the margins, autoRange and axis type go; categoryLabel becomes xValue; and
    // the colour fills both fillColor and strokeColor.
    assertTrue(pcf.contains("<ChartPanel id=\"line\" type=\"TimeSeries\"><DomainAxis labelOrientation=\"UP_45\"/>"
        + "<RangeAxis/><DualAxisDataSeries fillColor=\"" + color + "\" strokeColor=\"" + color
        + "\" xValue=\"x\"/></ChartPanel>"), pcf);
  }

  @Test
  void changeStructureOfSystablesWritesOneElementPerLanguage() throws Exception {
    // A State with a plain Description and a localisation array holding two entries.
    config("config/resources/systables/states.xml", "<?xml version=\"1.0\"?>\n<import>\n  <State>\n"
        + "    <Description>Plain</Description>\n    <Description_L10N_ARRAY>\n"
        + "      <Entry><Language>de_DE</Language><Value>Schlicht</Value></Entry>\n"
        + "      <Entry><Language>fr_FR</Language><Value>Simple</Value></Entry>\n"
        + "    </Description_L10N_ARRAY>\n  </State>\n</import>\n");
    upgrade("PC", "ChangeStructureOfSystables");
    String table = read("config/resources/systables/states.xml");
    // Each entry becomes a Description with a language attribute.
    assertTrue(table.contains("<Description language=\"de_DE\">Schlicht</Description>\n"
        + "    <Description language=\"fr_FR\">Simple</Description>\n  </State>"), table);
    // The plain Description and the array wrapper are both gone.
    assertFalse(table.contains("Plain") || table.contains("L10N_ARRAY"), table);
  }

  @Test
  void fixDisplaykeyCaseSensitivitySpellsKeysAsTheProperties() throws Exception {
    // The properties file fixes the key's case as Web.Title.
    config("config/locale/display.properties", "Web.Title=Title\n");
    config("gsrc/foo/A.gs", "package foo\nclass A {\n  var t = DisplayKey.get(\"WEB.TITLE\")\n"
        + "  var u = DisplayKey.get(\"Unknown.Key\")\n}\n");
    config(PCF, pcf("    <Label value=\"DisplayKey.get(&quot;web.title&quot;)\"/>\n"));
    upgrade("PC", "FixDisplaykeyCaseSensitivity");
    // WEB.TITLE takes the properties file's spelling, while Unknown.Key, which the file lacks, is
    // left alone.
    assertEquals("package foo\nclass A {\n  var t = DisplayKey.get(\"Web.Title\")\n"
        + "  var u = DisplayKey.get(\"Unknown.Key\")\n}\n", read("gsrc/foo/A.gs"));
    // A key inside &quot; escapes in a PCF attribute is fixed as well.
    assertTrue(read(PCF).contains("<Label value=\"DisplayKey.get(&quot;Web.Title&quot;)\"/>"), read(PCF));
  }

  @Test
  void fixDisplaykeyCaseSensitivityFixesEachCallAndOnlyItsKey() throws Exception {
    // Two keys, one of which is the prefix of the other.
    config("config/locale/display.properties", "Web.Title=Title\nWeb.Title.Long=Long\n");
    config("gsrc/foo/A.gs", "var a = DisplayKey.get(\"web.title\")\nvar b = DisplayKey.get(\"web.title.long\")\n"
        + "var c = DisplayKey.get(\"Web.Title\")\nvar d = \"web.title\"\n");
    upgrade("PC", "FixDisplaykeyCaseSensitivity");
    // Each call takes its own key's spelling, so web.title.long becomes Web.Title.Long, not
    // Web.Title followed by .long; a plain string outside DisplayKey.get is left alone.
    assertEquals("var a = DisplayKey.get(\"Web.Title\")\nvar b = DisplayKey.get(\"Web.Title.Long\")\n"
        + "var c = DisplayKey.get(\"Web.Title\")\nvar d = \"web.title\"\n", read("gsrc/foo/A.gs"));
  }

  @Test
  void inboundIntegrationConfigConvertsThePrefixedOldFormat() throws Exception {
    // The old format, written with a cii prefix and holding two thread pools and two integrations.
    String file = "config/integration/inbound-integration-config.xml";
    config(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<cii:integration xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
        + "xmlns:cii=\"http://elnovio.com/config/integration/inbound\" xsi:schemaLocation=\"x inbound.xsd\">\n"
        + "  <cii:threadpools>\n"
        + "    <cii:threadpool name=\"fixed\"><cii:gwthreadpoolsize>4</cii:gwthreadpoolsize>"
        + "<cii:gwthreadpooltype>Fixed</cii:gwthreadpooltype></cii:threadpool>\n"
        + "    <cii:threadpool name=\"managed\"><cii:gwthreadpooltype>commonj</cii:gwthreadpooltype>"
        + "<cii:workmanagerjndi>wm/default</cii:workmanagerjndi></cii:threadpool>\n"
        + "  </cii:threadpools>\n  <cii:integrations>\n    <cii:db-integration name=\"db\"/>\n"
        + "    <cii:file-integration name=\"files\"><cii:processingmode>Line</cii:processingmode>"
        + "<cii:incoming>/data/in</cii:incoming></cii:file-integration>\n  </cii:integrations>\n</cii:integration>\n");
    upgrade("PC", "InboundIntegrationConfig");
    String xml = flat(file);
    // The prefix gives way to a default namespace, and a gw_default fork-join pool is put first.
    // The Fixed pool becomes unmanaged-threadpool-fixed, keeping its size. The commonj pool
    // becomes j2ee-managed-threadpool with an empty jndi element. The file integration is assigned
    // gw_default.
    assertTrue(xml.contains("<integration xmlns=\"http://elnovio.com/config/integration/inbound\"><threadpools>"
        + "<unmanaged-threadpool-forkjoin name=\"gw_default\"/>"
        + "<unmanaged-threadpool-fixed name=\"fixed\"><size>4</size></unmanaged-threadpool-fixed>"
        + "<j2ee-managed-threadpool name=\"managed\"><jndi/></j2ee-managed-threadpool></threadpools>"
        + "<integrations><file-integration name=\"files\"><threadpool>gw_default</threadpool>"), xml);
    // The file integration gains a plugin handler and a processing folder, and its processing mode
    // is lower-cased.
    assertTrue(xml.contains("<pluginhandler>testFilePluginHandler</pluginhandler><processingmode>line</processingmode>"
        + "<incoming>/data/in</incoming><processing>/tmp/file/processing</processing>"), xml);
    // No prefixed element remains, and the db integration is dropped.
    assertFalse(xml.contains("cii:") || xml.contains("db-integration"), xml);
  }

  @Test
  void inboundIntegrationConfigAddsTheDefaultThreadpoolsWhenThereAreNone() throws Exception {
    // No threadpools element at all.
    String file = "config/integration/inbound-integration-config.xml";
    config(file, "<?xml version=\"1.0\"?>\n<cii:integration xmlns:cii=\"http://elnovio.com/config/integration/inbound\">\n"
        + "  <cii:integrations/>\n</cii:integration>\n");
    upgrade("PC", "InboundIntegrationConfig");
    // Only the default pool is added, before the integrations.
    assertTrue(flat(file).contains("<threadpools><unmanaged-threadpool-forkjoin name=\"gw_default\"/></threadpools>"
        + "<integrations/>"), flat(file));
  }

  @Test
  void renameFilesDifferCaseSensitivityTakesTheTargetsSpelling() throws Exception {
    config("gsrc/foo/Bar.gs", "package foo\n");
    config("gsrc/foo/Same.gs", "package foo\n");
    // The target spells this name in lower case; Same.gs matches exactly.
    write(dir.resolve("tgt/modules/configuration/gsrc/foo/bar.gs"), "package foo\n");
    write(dir.resolve("tgt/modules/configuration/gsrc/foo/Same.gs"), "package foo\n");
    // Bar.gs is renamed to the target's bar.gs.
    String out = upgrade("PC", "RenameFilesDifferCaseSensitivity");
    assertTrue(out.contains("Renaming 'configuration/gsrc/foo/Bar.gs' to 'configuration/gsrc/foo/bar.gs'"), out);
    assertTrue(Files.exists(upgraded("gsrc/foo/Same.gs")));
    try (var files = Files.list(upgraded("gsrc/foo"))) {
      // Exactly two files are left, so no copy of the old spelling remains; in String order,
      // upper-case S sorts before lower-case b.
      assertEquals(List.of("Same.gs", "bar.gs"), files.map(p -> p.getFileName().toString()).sorted().collect(java.util.stream.Collectors.toList()));
    }
  }

  @Test
  void renameFilesDifferCaseSensitivityAlsoTakesTheTargetsFolderSpelling() throws Exception {
    config("gsrc/Foo/Zed.gs", "package foo\n");
    // Here the folder spelling differs, Foo in the source against foo in the target.
    write(dir.resolve("tgt/modules/configuration/gsrc/foo/zed.gs"), "package foo\n");
    upgrade("PC", "RenameFilesDifferCaseSensitivity");
    // The folder takes the target's spelling, and the file name does too.
    assertTrue(Files.exists(upgraded("gsrc/foo/zed.gs")));
    assertFalse(Files.exists(upgraded("gsrc/Foo/Zed.gs")));
  }

  @Test
  void renameUSEnglishPropertiesDropsTheLocaleSuffix() throws Exception {
    config("config/locale/display_en_US.properties", "Web.Title=Title\n");
    // A file in a locale other than en_US.
    config("config/locale/typelist_de_DE.properties", "a=b\n");
    upgrade("PC", "RenameUSEnglishProperties");
    // Only en_US loses its suffix, and the content is unchanged.
    assertEquals("Web.Title=Title\n", read("config/locale/display.properties"));
    assertFalse(Files.exists(upgraded("config/locale/display_en_US.properties")));
    assertTrue(Files.exists(upgraded("config/locale/typelist_de_DE.properties")));
  }

  @Test
  void replaceOldDisplaykeyCallsRewritesPcfAttributes() throws Exception {
    // One attribute uses the old displaykey form, and the other is plain text.
    config(PCF, pcf("    <Label label=\"displaykey.Web.Title\" value=\"plain\"/>\n"));
    upgrade("PC", "ReplaceOldDisplaykeyCalls");
    // The dotted key becomes a DisplayKey.get call with its quotes escaped; the plain attribute
    // stays.
    assertTrue(read(PCF).contains("<Label label=\"DisplayKey.get(&quot;Web.Title&quot;)\" value=\"plain\"/>"), read(PCF));
  }

  @Test
  void replaceOldDisplaykeyCallsClosesEachKeyAndKeepsItsArguments() throws Exception {
    // One expression holds two keys, and another key takes an argument in parentheses.
    config(PCF, pcf("    <Label label=\"flag ? displaykey.Web.Yes : displaykey.Web.No\" value=\"displaykey.Web.Greeting(user.Name)\"/>\n"));
    upgrade("PC", "ReplaceOldDisplaykeyCalls");
    // Each key gets its own call, and the argument follows the key as a second call argument.
    assertTrue(read(PCF).contains("<Label label=\"flag ? DisplayKey.get(&quot;Web.Yes&quot;) : DisplayKey.get(&quot;Web.No&quot;)\" "
        + "value=\"DisplayKey.get(&quot;Web.Greeting&quot;, user.Name)\"/>"), read(PCF));
  }

  @Test
  void scriptParametersEnhancementCoversTheParametersThatBaseLacks() throws Exception {
    // Both the configuration and the source base module define InBase, but only the configuration
    // defines MaxRetries.
    String file = "config/resources/ScriptParameters.xml";
    String pack = "<ScriptParameterPack ParamName=\"%s\" ParamType=\"%s\" ParamValue=\"1\"/>\n";
    config(file, "<ScriptParameters>\n" + String.format(pack, "InBase", "bit")
        + String.format(pack, "MaxRetries", "integer") + "</ScriptParameters>\n");
    write(dir.resolve("src/modules/base").resolve(file),
        "<ScriptParameters>\n" + String.format(pack, "InBase", "bit") + "</ScriptParameters>\n");
    upgrade("PC", "ScriptParametersEnhancement");
    String gsx = read("gsrc/gw/scriptparameter/Ex_ScriptParametersEnhancement.gsx");
    // A static property is written only for MaxRetries, whose integer type becomes an Integer
    // cast.
    assertTrue(gsx.contains("enhancement Ex_ScriptParametersEnhancement : ScriptParameters {\n\n"
        + "  static property get MaxRetries() : Integer {\n"
        + "    return ScriptParameters.getParameterValue(\"MaxRetries\") as Integer\n  }\n}"), gsx);
    assertFalse(gsx.contains("InBase"), gsx);
  }

  @Test
  void copyEnhancementsForCurrencyModeCopiesOnlyInTheConfiguredMode() throws Exception {
    String enhancement = "gsrc/gw/api/upgrade/enhancements/MultiCurrencyAccountEnhancement.gsx";
    // SINGLE mode, under which the enhancement is not copied.
    config("config/config.xml", "<config><param name=\"MulticurrencyDisplayMode\" value=\"SINGLE\"/></config>\n");
    upgrade("BC", "CopyEnhnacementsForCurrencyModeToCustomerConfiguration");
    assertFalse(Files.exists(upgraded(enhancement)));

    // Now MULTIPLE mode, and the config element carries a namespace.
    config("config/config.xml", "<config xmlns=\"http://elnovio.com/config\">"
        + "<param name=\"MulticurrencyDisplayMode\" value=\"MULTIPLE\"/></config>\n");
    // --mode clean because the first run left files in temp, and a second create run would be
    // refused.
    upgrade("BC", "CopyEnhnacementsForCurrencyModeToCustomerConfiguration", "--mode", "clean");
    // In multiple mode the account enhancement is copied into the configuration.
    assertTrue(read(enhancement).contains("enhancement MultiCurrencyAccountEnhancement : entity.Account"));
  }
}
