/*
 * Parses three texts with a file type's serializer and merges them with SmartMerge.mergeDocuments.
 * It keeps the MERGED root and its rebuilt save text, then checks conflict counts and text
 * patterns for each type. The merge helper overwrites the merged and text fields on each call, so
 * a test that merges twice checks the first result before the second call. The last test covers
 * type inference from paths and file content.
 */
package com.elnovio.upgrade.smartmerge.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import io.vavr.API;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The merge engine's rules per file type, on three small versions of one file. */
class MergeRulesTest {

  /**
   * These are shared prefixes. TL and ETI open the root element, and each test closes it itself.
   */
  private static final String XML = "<?xml version=\"1.0\"?>\n";
  private static final String TL = XML + "<typelist name=\"T\">\n";
  private static final String ETI = XML + "<entity entity=\"E\">\n";

  private MergeNode merged;
  private String text;

  private void merge(StandardMergeType type, String base, String left, String right) throws Exception {
    merged = SmartMerge.mergeDocuments(type, type.serializer().parseText(base),
        type.serializer().parseText(left), type.serializer().parseText(right)).root(LinkType.MERGED);
    // Each run of whitespace becomes one space, so a=5, b=3 and c=4 on three lines compare as "a=5
    // b=3 c=4 " with a trailing space.
    text = type.serializer().buildTextTreeForSave(merged).buildText().replaceAll("\\s+", " ");
  }

  @Test
  void xmlTakesBothSidesChangesAndMarksTheSameAttributeAsConflict() throws Exception {
    merge(StandardMergeType.GENERIC_XML, XML + "<root><a x=\"1\"/><b/></root>",
        XML + "<root><a x=\"2\"/><b/><c/></root>", XML + "<root><a x=\"3\"/><b y=\"1\"/></root>");
    // Both sides changed x on a, which gives one conflict saved as 2|3. The left's <c/> and the
    // right's y on b are both kept.
    assertEquals(1, MergeNodeStatisticUtil.getNumberOfConflicts(merged));
    assertTrue(text.contains("x=\"2|3\"") && text.contains("<b y=\"1\"/>") && text.contains("<c/>"), text);
  }

  @Test
  void propertiesMatchByKey() throws Exception {
    // a changes only on the right and b only on the left, so there is no conflict. In the second
    // merge, both sides give b different values.
    merge(StandardMergeType.PROPERTIES, "a=1\nb=2\n", "a=1\nb=3\nc=4\n", "a=5\nb=2\n");
    assertEquals(0, MergeNodeStatisticUtil.getNumberOfConflicts(merged));
    assertEquals("a=5 b=3 c=4 ", text);
    merge(StandardMergeType.PROPERTIES, "a=1\nb=2\n", "a=1\nb=3\n", "a=1\nb=4\n");
    assertEquals(1, MergeNodeStatisticUtil.getNumberOfUnresolvedConflicts(merged));
  }

  @Test
  void typelistMatchesTypecodesByCodeWhereverTheyMovedAndGroupsNewOnes() throws Exception {
    // Sets the TYPELIST inserter before merging, and the expected placement of the new typecodes
    // relies on it.
    StandardMergeType.TYPELIST.linker().updateInserter(Inserters::insertAfterLastSimilarElement);
    merge(StandardMergeType.TYPELIST,
        TL + "<typecode code=\"a\" name=\"A\"/><typecode code=\"b\" name=\"B\"/></typelist>",
        TL + "<typecode code=\"b\" name=\"B\"/><typecode code=\"a\" name=\"A1\"/><typecode code=\"c\" name=\"C\"/></typelist>",
        TL + "<typecode code=\"a\" name=\"A\"/><typecode code=\"b\" name=\"B\"/><typecode code=\"d\" name=\"D\"/></typelist>");
    assertEquals(0, MergeNodeStatisticUtil.getNumberOfConflicts(merged));
    // Because typecodes are matched by code, a keeps the left's rename to A1 after the left's move
    // of b. The new c and d follow it.
    assertTrue(text.matches(".*code=\"b\".*code=\"a\" name=\"A1\".*code=\"c\".*code=\"d\".*"), text);
  }

  @Test
  void entityMatchesColumnsByName() throws Exception {
    merge(StandardMergeType.ENTITY, ETI + "<column name=\"a\" type=\"varchar\"/></entity>",
        ETI + "<column name=\"b\" type=\"integer\"/><column name=\"a\" type=\"varchar\"/></entity>",
        ETI + "<column name=\"a\" type=\"text\"/></entity>");
    assertEquals(0, MergeNodeStatisticUtil.getNumberOfConflicts(merged));
    // b, added on the left, comes before a, whose type the right changed to text.
    assertTrue(text.matches(".*name=\"b\" type=\"integer\".*name=\"a\" type=\"text\".*"), text);
  }

  @Test
  void typeIsInferredFromPathThenContent(@TempDir Path dir) throws Exception {
    MergeTypes types = new MergeTypes();
    File page = Files.writeString(dir.resolve("T.dat"), XML + "<PCF>\n</PCF>\n").toFile();
    File props = Files.writeString(dir.resolve("x.cfg"), "a=1\n").toFile();
    // T.dat gives PCF from its PCF root element, and x.cfg gives PROPERTIES from its a=1 content.
    // A null path beside a/E.eti still gives ENTITY, while mixed types and a lone .bin give the
    // two unknown results.
    assertEquals(StandardMergeType.PCF, types.inferFromFiles(API.List(page)));
    assertEquals(StandardMergeType.PROPERTIES, types.inferFromFiles(API.List(props)));
    assertEquals(StandardMergeType.ENTITY, types.inferFromPaths(API.List("a/E.eti", null)));
    assertEquals(UnknownMergeType.FILE_TYPES_ARE_INCONSISTENT, types.inferFromPaths(API.List("T.tti", "a.properties")));
    assertEquals(UnknownMergeType.FILE_TYPE_NOT_RECOGNIZED, types.inferFromPaths(API.List("a.bin")));
  }
}
