package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.SetMultimap;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;

import java.util.Map;

/**
 * The purpose of this class is to maintain an index for the specific node attributes
 * and check whether the attribute value is unique within the indexed tree.
 */
public class MergeTreeIndex
{
  /**
   * Every distinct attribute/value pair seen in the tree.
   */
  private final SetMultimap<String, String> _allAttributeValues = HashMultimap.create();
  /**
   * Pairs seen at least twice in the tree.
   */
  private final SetMultimap<String, String> _nonUniqueAttributeValues = HashMultimap.create();

  public MergeTreeIndex(MergeNode root)
  {
    root.flatten().forEach(this::buildIndex);
  }

  private void buildIndex(MergeNode node)
  {
    for (Map.Entry<String, Content> entry : node.traits().entrySet()) {
      String value = entry.getValue().value();
      // put returns false when the pair is already present, so a repeated value is recorded as
      // non-unique.
      if (!_allAttributeValues.put(entry.getKey(), value)) {
        _nonUniqueAttributeValues.put(entry.getKey(), value);
      }
    }
  }

  /**
   * Also returns true for pairs that never occur in the index.
   */
  public boolean isUniqueAttribute(String attribute, String value)
  {
    return !_nonUniqueAttributeValues.containsEntry(attribute, value);
  }
}
