/*
 * Selects the .properties format for merging. Both constants parse identically through
 * PropertiesMergeNodeParser and differ only in the key/value separator, "=" or " = ", that is
 * handed to the text mapping.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.structure.text.PropertiesMergeNodeTextMapping;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

public enum PropertiesSerializer implements Serializer {
  NO_SPACES("="),
  WITH_SPACES(" = ");

  /**
   * Attribute names used on tree nodes: the parser stores a key under KEY, and under VALUE it
   * stores a value, a comment's text or the root marker.
   */
  public static final String KEY = "#key";
  public static final String VALUE = "#self";
  public static final String COMMENT = "#comment";
  public static final String ROOT = "#root";
  public static final String DUPLICATE = "#duplicate";

  private final String separator;

  PropertiesSerializer(String separator) {
    this.separator = separator;
  }

  @Override
  public Mapping createMapping() {
    return new PropertiesMergeNodeTextMapping(separator);
  }

  @Override
  public MergeNodeTree parse(MergeSource mergeSource) {
    return PropertiesMergeNodeParser.parse(mergeSource);
  }

}
