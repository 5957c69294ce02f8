/*
 * Checks two parts Main depends on. InspectionResultsParserImpl turns result XML files into counts
 * per file and inspection. PluginXml collects inspection names from the plugin XML of the jars
 * under a folder.
 */
package com.elnovio.upgrade.inspections.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnovio.upgrade.inspections.cli.convert.InspectionResultsParserImpl;

import io.vavr.collection.List;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules the jobs rest on: how result files are read, and which XML of a plugin jar counts.
 */
class InspectionsRulesTest {
  @TempDir
  Path dir;

  @Test
  void resultsAreCountedPerFileFromTheXmlFilesDirectlyInTheFolder() throws Exception {
    // The inspection name comes from the file name without .xml. Paths under modules/configuration
    // keep only the part after it, while paths under base keep modules/base.
    Files.writeString(dir.resolve("Unused.xml"), "<problems>"
        + "<problem><file>file://$PROJECT_DIR$/modules/configuration/config/A.gs</file></problem>"
        + "<problem><file>file://$PROJECT_DIR$/modules/configuration/config/A.gs</file></problem>"
        + "<problem><file>file://$PROJECT_DIR$/modules/base/B.gs</file></problem></problems>");
    // A .txt file and a folder named sub.xml are both skipped, so only regular .xml files are
    // read.
    Files.writeString(dir.resolve("notes.txt"), "<problems><problem><file>x</file></problem></problems>");
    Files.createDirectories(dir.resolve("sub.xml"));
    Set<String> rows = new InspectionResultsParserImpl().parseAll(dir).stream()
        .map(a -> a.getFile() + "," + a.getInspectionName() + "," + a.getCount())
        .collect(Collectors.toSet());
    assertEquals(Set.of("config/A.gs,Unused,2", "modules/base/B.gs,Unused,1"), rows);
  }

  @Test
  void onlyIdeaPluginXmlOfJarsDeclaresInspections() throws Exception {
    // A blank shortName falls back to the class name without its Inspection suffix, giving Foo.
    // Bar is found though nested, and names follow document order.
    InspectionsJobsTest.pluginJar(dir.resolve("studio/a.jar"), "p", "<localInspection shortName=\" \" implementationClass=\"a.b.FooInspection\"/>"
        + "<nested><globalInspection shortName=\"Bar\"/></nested>");
    // This jar's only XML is not META-INF/plugin.xml, so Baz is not counted.
    try (var zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("studio/b.jar")))) {
      zip.putNextEntry(new ZipEntry("META-INF/other.xml"));
      zip.write("<plugin><localInspection shortName=\"Baz\"/></plugin>".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(List.of("Foo", "Bar"),
        PluginXml.Inspections.names(PluginXml.findPluginXmlDocuments(dir.resolve("studio"))));
  }
}
