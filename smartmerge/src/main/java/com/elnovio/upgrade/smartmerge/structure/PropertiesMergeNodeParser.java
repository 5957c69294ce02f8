/*
 * Turns .properties content from a merge source into a MergeNodeTree. createReader decodes bytes
 * as UTF-8 and escapes U+2028, and Property.readAll splits the text into entries. toMergeNodeTree
 * then folds over them in file order, giving each entry an optional comment child and then a
 * key/value child under a root marked with ROOT.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import io.vavr.API;
import io.vavr.collection.Traversable;

import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

final public class PropertiesMergeNodeParser {

  /**
   * Each raw U+2028 character is rewritten as its six-character escape text, so the properties
   * reader receives an escape sequence instead of the raw character.
   */
  private static final Escaper ESCAPER = Escapers.builder()
    .addEscape('\u2028', "\\u2028")
    .build();

  public static MergeNodeTree parse(MergeSource source) {
    return loadProperties(source);
  }

  @NotNull
  private static MergeNodeTree loadProperties(MergeSource source) {
    return toMergeNodeTree(Property.readAll(createReader(source)));
  }


  private static Reader createReader(MergeSource source) {
    final String raw = source.data().fold(
      bytes -> new String(bytes, StandardCharsets.UTF_8),
      Function.identity()
    );

    return new StringReader(ESCAPER.escape(raw));
  }

  private static MergeNodeTree toMergeNodeTree(Traversable<Property> properties) {
    final MergeNodeTree initial = MergeNodeTree.EMPTY.updateAttribute(MergeNodeTree.EMPTY.rootId(), PropertiesSerializer.VALUE, PropertiesSerializer.ROOT);

    return properties.foldLeft(initial, (tree, property) -> {
      // The comment node goes in before the key/value node, so comments stay above the entry they
      // precede. A final entry that holds only comments yields just a comment node.
      tree = addComment(tree, property.comments());
      return property.keyValue()
        .map(kv -> API.Map(PropertiesSerializer.KEY, kv.getKey(), PropertiesSerializer.VALUE, kv.getValue()))
        .map(tree::createChildWithAttributes)
        .getOrElse(tree);
    });
  }

  private static MergeNodeTree addComment(MergeNodeTree tree, List<String> comments) {
    final String commentText = convertListToComment(comments);
    // An empty string means every comment line was empty, so the tree is returned unchanged.
    return commentText.isEmpty() ?
      tree :
      tree.createChildWithAttributes(API.Map(PropertiesSerializer.VALUE, commentText, PropertiesSerializer.COMMENT, ""));
  }

  private static String convertListToComment(List<String> commentLines) {
    final String comment = commentLines
      .stream()
      .filter(line -> !line.isEmpty())
      .map(line -> "#!".indexOf(line.charAt(0)) < 0 ? line : line.substring(1))
      .collect(Collectors.joining("\n"));
    return comment;
  }


  /**
   * Prohibit instantiating this class.
   */
  private PropertiesMergeNodeParser() {
  }
}
