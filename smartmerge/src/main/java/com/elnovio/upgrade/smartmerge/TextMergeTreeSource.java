/*
 * Supplies a merge tree parsed from an in-memory string by the merge type's serializer, with a
 * caller-given title and location.
 */
package com.elnovio.upgrade.smartmerge;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

public class TextMergeTreeSource implements MergeTreeSource {

  private final String _text;
  private final String _title;
  private final String _location;
  private final MergeType _mergeType;

  public TextMergeTreeSource(String text, String title, String location, MergeType mergeType
  ) {
    _text = text;
    _title = title;
    _location = location;
    _mergeType = mergeType;
  }

  @Override
  public MergeNodeTree parseNode() throws Exception {
    // Empty text yields the shared MergeNodeTree.EMPTY without calling the serializer, so an empty
    // side never reaches the parser.
    MergeNodeTree parsedNode = _text.isEmpty() ? MergeNodeTree.EMPTY :
            _mergeType.serializer().parseText(_text, _location);
    return parsedNode;
  }

  @Override
  public String getTitle() {
    return _title;
  }

  @Override
  public String getLocation() {
    return _location;
  }
}
