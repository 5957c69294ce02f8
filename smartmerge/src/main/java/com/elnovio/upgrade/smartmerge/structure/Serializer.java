package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.texttree.MutableTextTree;
import com.elnovio.upgrade.smartmerge.texttree.TextMapping;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

/**
 * Encapsulates merging and serializing operations for specific file types.
 */
public interface Serializer {

  /**
   * Builds a tree and a mapping for it according to the Serializer.
   *
   * @param mergeNode to build text tree for
   * @return a mutable text tree instance
   */
  default MutableTextTree buildTextTree(MergeNode mergeNode) {
    // Uses the plain mapping, which for TextFileSerializer includes every node.
    return TextMapping.buildMapping(createMapping(), mergeNode);
  }

  /**
   * Builds a tree and a mapping for it according to the Serializer, using the mapping variant for saving.
   *
   * @param mergeNode to build text tree for
   * @return a mutable text tree instance
   */
  default MutableTextTree buildTextTreeForSave(MergeNode mergeNode) {
    // forSave() may filter nodes, e.g. TextFileSerializer leaves out DELETED nodes.
    return TextMapping.buildMapping(createMapping().forSave(), mergeNode);
  }

  /**
   * Create mapping from tree-nodes to text segments.
   *
   * @return new Mapping instance
   */
  Mapping createMapping();

  /**
   * Parse a merge-able tree from a merge source.
   *
   * @param mergeSource to parse
   * @return {@link MergeNodeTree}, never {@code null}
   */
  MergeNodeTree parse(MergeSource mergeSource) throws Exception;

  /**
   * Helper method to parse a merge-able tree from a string.
   *
   * @param text string to parse
   * @return {@link MergeNodeTree}, never {@code null}
   */
  default MergeNodeTree parseText(String text) throws Exception {
    // A null location means the source has no location, e.g. no public id for XML.
    return parseText(text, null);
  }

  /**
   * The location is passed through with the text. The XML parser sets it as the input's public id.
   */
  default MergeNodeTree parseText(String text, String location) throws Exception {
    return parse(MergeSource.textMergeSource(text, location));
  }

  /**
   * Helper method to parse a merge-able tree from a byte array.
   *
   * @param bytes bytes to parse
   * @return {@link MergeNodeTree}, never {@code null}
   */
  default MergeNodeTree parseBytes(byte[] bytes) throws Exception {
    // Byte sources carry no location. The text encoding is left to each parser.
    return parse(MergeSource.byteMergeSource(bytes, null));
  }
}
