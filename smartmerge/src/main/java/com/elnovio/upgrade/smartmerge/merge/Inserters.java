/*
 * Static placement strategies that create a child in the merged tree named like a source prototype
 * node. Each public method first validates the prototype with checkArguments. Comment prototypes
 * then go to insertKeepingComments, which places them just before the merged twin of the next
 * linked source sibling, so a comment stays ahead of the node that follows it. Other prototypes go
 * last, first, after the merged twin of the preceding sibling, or after the last same-named child,
 * depending on the method.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import static com.elnovio.upgrade.smartmerge.structure.LinkType.MERGED;

public class Inserters {
  public static MergeNode insertLast(@NotNull MergeNode prototype) {
    checkArguments(prototype);

    if (prototype.isComment()) {
      return insertKeepingComments(prototype);
    }

    return doInsertLast(prototype);
  }

  private static MergeNode doInsertLast(MergeNode prototype) {
    MergeNode mergedParent = prototype.getParent().getLink(MERGED);

    // A position equal to the child count appends after every existing child.
    int prototypePos = mergedParent.getChildren().size();
    return mergedParent.createChild(prototypePos, prototype.getName());
  }

  public static MergeNode insertFirst(@NotNull MergeNode prototype) {
    checkArguments(prototype);

    if (prototype.isComment()) {
      return insertKeepingComments(prototype);
    }

    MergeNode mergedParent = prototype.getParent().getLink(MERGED);
    return mergedParent.createChild(0, prototype.getName());
  }

  public static MergeNode insertAfterSibling(@NotNull MergeNode prototype) {
    checkArguments(prototype);

    if (prototype.isComment()) {
      return insertKeepingComments(prototype);
    }

    List<MergeNode> siblings = prototype.getParent().getChildren();
    int idx = siblings.indexOf(prototype);

    // A first child has no predecessor, so it falls back to insertFirst, as does a child whose
    // predecessor has no merged twin yet.
    if (idx != 0) {
      MergeNode sibling = siblings.get(idx - 1);
      MergeNode mergedSibling = sibling.getLink(MERGED);

      if (mergedSibling != null) {
        // Adding one puts the new node right after its sibling's twin; a twin at index 2 yields
        // position 3.
        int pos = mergedSibling.getParent().getChildren().indexOf(mergedSibling) + 1;
        return mergedSibling.getParent().createChild(pos, prototype.getName());
      }
    }

    return insertFirst(prototype);
  }

  public static MergeNode insertAfterLastSimilarElement(@NotNull MergeNode prototype) {
    checkArguments(prototype);

    if (prototype.isComment()) {
      return insertKeepingComments(prototype);
    }

    MergeNode parent = prototype.getParent().getLink(MERGED);
    List<MergeNode> list = parent.getChildren();

    // pos counts from the end, so size minus pos is the index just past the last same-named child:
    // with 5 children and a match at index 3, pos is 1 and idx is 4.
    int pos = Iterables.indexOf(Lists.reverse(list), n -> n.getName().equals(prototype.getName()));

    if (pos == -1) {
      return doInsertLast(prototype);
    }

    int idx = list.size() - pos;

    // Any comments directly after that child stay between it and the new node.
    while (idx < list.size() && list.get(idx).isComment()) {
      idx++;
    }

    return parent.createChild(idx, prototype.getName());
  }

  private static MergeNode insertKeepingComments(@NotNull MergeNode prototype) {
    Preconditions.checkState(prototype.isComment());

    List<MergeNode> siblings = prototype.getParent().getChildren();
    int pos = siblings.indexOf(prototype);

    // Walks later siblings until one has a merged twin and inserts at that twin's own index,
    // directly before it; if no later sibling is linked, the comment is appended at the end.
    while (pos < siblings.size() - 1) {
      MergeNode nextSibling = siblings.get(pos + 1);
      MergeNode mergedSibling = nextSibling.getLink(MERGED);

      if (mergedSibling != null) {
        int mergedPos = mergedSibling.getParent().getChildren().indexOf(mergedSibling);
        return mergedSibling.getParent().createChild(mergedPos, prototype.getName());
      }

      pos++;
    }

    return doInsertLast(prototype);
  }

  private static void checkArguments(MergeNode node) {
    // A violation throws IllegalArgumentException for a merged node and NullPointerException for a
    // missing parent or an unlinked parent.
    Preconditions.checkArgument(node.getLinkType() != MERGED, "Node must be a source node");
    Preconditions.checkNotNull(node.getParent(), "Cannot insert top level node");
    Preconditions.checkNotNull(node.getParent().getLink(MERGED), "Parent must be linked to merge tree");
  }
}
