/*
 * Value key naming a node by its tree's link type and its integer id. equals and hashCode use both
 * parts, so the same id in two trees gives two different keys.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import com.elnovio.upgrade.smartmerge.structure.LinkType;

import org.jetbrains.annotations.NotNull;

public final class MergeNodeKey {
  @NotNull
  private final LinkType _linkType;

  private final int _nodeId;

  public MergeNodeKey(@NotNull LinkType linkType, int nodeId) {
    _linkType = linkType;
    _nodeId = nodeId;
  }

  public LinkType linkType() {
    return _linkType;
  }

  public int nodeId() {
    return _nodeId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MergeNodeKey nodeKey = (MergeNodeKey) o;
    return _nodeId == nodeKey._nodeId &&
      _linkType == nodeKey._linkType;
  }

  @Override
  public int hashCode() {
    int result = _linkType.hashCode();
    result = 31 * result + _nodeId;
    return result;
  }

  @Override
  public String toString() {
    // Prints the id, an @, then the link type.
    return _nodeId + "@" + _linkType;
  }
}
