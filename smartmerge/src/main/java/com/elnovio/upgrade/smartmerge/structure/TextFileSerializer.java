/*
 * Treats any text file as a flat list of lines for merging. parse decodes the source (UTF-8 for
 * bytes), splits it into lines and adds one child per line under an empty root, storing the line
 * in "#self". The mapping writes each child back as its "#self" text followed by "\n", and the
 * save variant leaves out nodes resolved as DELETED.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTreeMethods;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

import io.vavr.API;
import io.vavr.Value;
import io.vavr.collection.CharSeq;
import io.vavr.collection.Seq;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.function.Predicate;

public final class TextFileSerializer implements Serializer {

  private TextFileSerializer() {
  }

  /**
   * Line-end marker used while splitting; a non-character that should not occur in ordinary text.
   */
  private static final String EOL = String.valueOf('\uffff');

  public static Serializer textFileSerializer() {
    return new TextFileSerializer();
  }

  @Override
  public Mapping createMapping() {
    return new TextFileMapping(n -> true);
  }

  @Override
  public MergeNodeTree parse(MergeSource mergeSource) {
    return splitIntoLines(asText(mergeSource))
      .map(line -> API.Map("#self", line))
      .foldLeft(MergeNodeTree.EMPTY, MergeNodeTreeMethods::createChildWithAttributes);
  }

  private static String asText(MergeSource mergeSource) {
    return mergeSource.data().fold(bytes -> new String(bytes, StandardCharsets.UTF_8), Function.identity());
  }

  private static Seq<String> splitIntoLines(String text) {
    // Every kind of line break is first normalized to "\n", then each "\n" is swapped for EOL and
    // the text is split there. Whitespace before a break stays on its line, e.g. "a  \nb" gives "a
    // " and "b". Empty pieces at the end are dropped, so a final line break adds no empty line.
    return CharSeq.of(text)
      .replaceAll("\\R", "\n")
      .replaceAll("(\\s*)\n", "$1" + EOL)
      .split(EOL)
      .dropRightWhile(Value::isEmpty)
      .map(CharSeq::mkString);
  }

  private static class TextFileMapping implements Mapping {
    private final Predicate<MergeNode> filter;

    private TextFileMapping(Predicate<MergeNode> mergeNodePredicate) {
      filter = mergeNodePredicate;
    }

    @Override
    public void build(Builder builder, Object source, int nesting) {
      // The source must be a MergeNode, since anything else fails the cast.
      build(builder, (MergeNode) source, nesting);
    }

    @Override
    public Mapping forSave() {
      return new TextFileMapping(n -> n.getResolution() != Resolution.DELETED);
    }

    private void build(Builder builder, MergeNode node, int nesting) {
      if (nesting == 0) {
        // We don't want empty new line to be added for the "root" merge node
        node.getChildren().forEach(builder::composite);
      } else if (filter.test(node)) {
        builder.simple(new FeatureContentPointer(node, "#self")).verbatim("\n");
      }
    }
  }
}
