/*
 * Combines base, left and right source trees into a MERGED tree, then works out a merge status and
 * resolution for each node and attribute. mergeInto checks the target and lets the Order choose
 * the sequence. mergeInOrder links each source to the target, and mergeIntoInternal then runs the
 * linker, computes statuses and applies the post-processor. unlink and link detach a source
 * subtree from the merged tree or attach it again, then recompute statuses for the affected nodes
 * and their ancestors. The linker, content utility and post-processor are all taken from the
 * MergeType once, at construction.
 */
package com.elnovio.upgrade.smartmerge.merge;

import static com.google.common.base.Preconditions.checkArgument;
import static com.elnovio.upgrade.smartmerge.merge.ContentMergeUtil.featureValue;
import static com.elnovio.upgrade.smartmerge.structure.LinkType.BASE;
import static com.elnovio.upgrade.smartmerge.structure.LinkType.LEFT;
import static com.elnovio.upgrade.smartmerge.structure.LinkType.MERGED;
import static com.elnovio.upgrade.smartmerge.structure.LinkType.RIGHT;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.DELETED_LEFT;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.DELETED_RIGHT;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.DELETE_LEFT_EDIT_RIGHT;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.EDIT_BOTH;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.EDIT_LEFT_DELETE_RIGHT;
import static com.elnovio.upgrade.smartmerge.structure.MergeStatus.UNCHANGED;
import static com.elnovio.upgrade.smartmerge.structure.Resolution.COMMENTED;
import static com.elnovio.upgrade.smartmerge.structure.Resolution.DELETED;
import static com.elnovio.upgrade.smartmerge.structure.Resolution.KEPT;
import static com.elnovio.upgrade.smartmerge.structure.Resolution.UNRESOLVED;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.merge.matcher.MergeResultPostProcessors;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.Resolution;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Merges source trees into a single result tree.
 */
public class Merger {

  @NotNull
  private final MergeType mergeType;
  @NotNull
  private final Order order;
  @NotNull
  private final ContentMergeUtil contentMergeUtil;
  @NotNull
  private final MergeResultPostProcessor postProcessor;

  /**
   * Falls back to Order.DETECT, which works out the order from the structure of the nodes.
   */
  public Merger(MergeType mergeType) {
    this(mergeType, Order.DETECT);
  }

  public Merger(@NotNull MergeType mergeType, @NotNull Order order) {
    this.mergeType = mergeType;
    this.order = order;
    // The content utility is built with the linker's transformContentBeforeEquals setting, so
    // every status computation in this class uses the same setting.
    contentMergeUtil = new ContentMergeUtil(mergeType.linker().transformContentBeforeEquals());
    // When the linker supplies no post-processor, EMPTY stands in, so mergeIntoInternal can call
    // process without a null check.
    postProcessor = mergeType.linker().mergeResultPostProcessor().getOrElse(MergeResultPostProcessors.EMPTY);
  }

  public MergeType mergeType() {
    return mergeType;
  }

  public void mergeInto(MergeNode target, MergeNode base, MergeNode left, MergeNode right) {
    // Only a MERGED node can be a target. The Order picks the sequence of the three sources and
    // passes them back to mergeInOrder.
    Preconditions.checkArgument(target.getLinkType() == MERGED, "can only merge into merge node");
    order.mergeInOrder(this::mergeInOrder, target, base, left, right);
  }

  private void mergeInOrder(MergeNode target, List<MergeNode> sourceNodes) {
    // The EnumSet records each link type already seen. add returns false for a repeat, so two
    // sources of the same type (for example two LEFT roots) fail the check.
    EnumSet<LinkType> linkTypes = EnumSet.noneOf(LinkType.class);
    sourceNodes.forEach(node -> {
      checkArgument(node.getLinkType() != MERGED, "cannot merge with merged tree");
      checkArgument(linkTypes.add(node.getLinkType()), "cannot merge to the same type twice");
    });

    // The source roots are linked to the target before the linker runs, so the linker starts from
    // connected roots.
    sourceNodes.forEach(target::link);
    mergeIntoInternal(target, sourceNodes);
  }

  private void mergeIntoInternal(MergeNode target, List<MergeNode> nodes) {
    // The order matters: statuses depend on the links the linker creates, and the post-processor
    // sees the finished statuses.
    mergeType.linker().linkNodesIntoTarget(target, nodes);
    computeMergeStatuses(target);
    postProcessor.process(target);
  }

  /**
   * Unlinks the merge point from the merge result.
   * <p>
   * A copy of the unlinked subtree is inserted into the merged tree, and the merge statuses of the affected nodes
   * are recomputed.
   *
   * @param target the root of the tree linked to the merged tree, that is the root of the subtree with the link to
   *               be unlinked
   * @return the nodes that were linked to the merged node before unlinking
   */
  public Collection<MergeNode> unlink(MergeNode target) {
    checkArgument(target.getLinkType() != MERGED, "cannot unmerge merged tree");
    // The linked nodes are copied into a new list before anything is unlinked, so the caller still
    // gets them after the links are removed.
    Collection<MergeNode> affectedNodes = new ArrayList<>(target.getLink(MERGED).getLinks().values());
    MergeNode mergeRoot = target.getLink(MERGED);
    MergeNode copied = unlink(mergeRoot, target);
    // A returned copy is placed just after the old merge root, and its statuses are computed on
    // their own.
    if (copied != null) {
      moveAfter(mergeRoot, copied);
      computeMergeStatuses(copied);
    }
    // Orphaned nodes are placed after the copy when there is one, otherwise after the merge root,
    // so they keep their order next to it.
    MergeNode orphanAnchor = copied != null ? copied : mergeRoot;
    List<MergeNode> orphans = new ArrayList<>();
    List<MergeNode> delete = new ArrayList<>();
    moveOrphans(orphanAnchor, mergeRoot, orphans, delete);
    // Deletion waits until the walk is finished, so moveOrphans never walks a tree that is
    // changing because of deletions.
    delete.stream().forEach(MergeNode::deleteNode);
    // The merge root may itself be orphaned, and in that case it has just been deleted, so its
    // statuses are only recomputed when it is still attached.
    if (!mergeRoot.isOrphaned()) {
      computeMergeStatuses(mergeRoot);
    }
    orphans.forEach(this::computeMergeStatuses);
    // Ancestors only get the status and edit-delete passes again, because a child that changed can
    // turn an ancestor's deletion into an edit-delete through hasContentChanges.
    mergeRoot.selfAndAncestors().forEach(this::computeStatuses);
    mergeRoot.selfAndAncestors().forEach(this::computeEditDelete);

    return affectedNodes;
  }

  /**
   * Walks the tree depth first. A node that is orphaned goes on the delete list. A node whose
   * parent is orphaned moves after the anchor and becomes the new anchor, so orphan P with
   * children A and B after anchor X ends up as X, A, B. The last anchor is returned so siblings
   * keep chaining.
   */
  private MergeNode moveOrphans(MergeNode afterAnchor, MergeNode node, List<MergeNode> orphans,
      List<MergeNode> delete) {
    if (node.isOrphaned()) {
      delete.add(node);
    } else if (node.getParent().isOrphaned()) {
      moveAfter(afterAnchor, node);
      afterAnchor = node;
      orphans.add(node);
    }
    // The children list is copied first, because moving the children of an orphaned node out of it
    // changes that node's own list during the loop.
    for (MergeNode child : new ArrayList<>(node.getChildren())) {
      afterAnchor = moveOrphans(afterAnchor, child, orphans, delete);
    }
    return afterAnchor;
  }

  /**
   * The inserter copies src into the merged tree and the copy is linked to src. The method then
   * goes down the merged children whose link of the same side has a parent with src's key, so only
   * nodes under src are detached. Finally it drops this node's link of that side.
   */
  private MergeNode unlink(MergeNode merge, MergeNode src) {
    MergeNode copiedNode = mergeType.linker().inserter().insertIntoMergeTree(src);
    copiedNode.link(src);

    merge.getChildren().forEach(child -> {
      MergeNode nextSrc = child.getLink(src.getLinkType());
      if (nextSrc != null && nextSrc.getParent().key().equals(src.key())) {
        unlink(child, nextSrc);
      }
    });

    merge.unlink(src.getLinkType());
    // Every attribute except #self is cleared, so later status passes rebuild the content from the
    // links that remain.
    resetNodeContent(merge);
    return copiedNode;
  }

  private void moveAfter(MergeNode anchor, MergeNode node) {
    MergeNode parent = anchor.getParent();
    int anchorIndex = parent.getChildren().indexOf(anchor);
    int nodeIndex = parent.getChildren().indexOf(node);

    // A node that already sits before the anchor in the same parent uses the anchor's own index,
    // which allows for the one-slot shift once the node leaves its earlier place. For example, [N,
    // A, C] with anchor A at 1 and N at 0 gives index 1. A node from another parent, with index
    // -1, gets anchorIndex + 1.
    parent.adoptNode(nodeIndex >= 0 && nodeIndex < anchorIndex ? anchorIndex : anchorIndex + 1, node);
  }

  private void computeMergeStatuses(MergeNode target) {
    // There are four separate full passes so each step sees the finished results of the one
    // before. hasContentChanges reads the statuses of descendants, which must already be set.
    // propagateCommented runs last so that resolveMergeables does not overwrite the COMMENTED or
    // KEPT it sets.
    target.flatten().forEach(this::computeStatuses);
    target.flatten().forEach(this::computeEditDelete);
    target.flatten().forEach(this::resolveMergeables);
    target.flatten().forEach(this::propagateCommented);
  }

  private void resetNodeContent(MergeNode node) {
    node.traits().keySet().stream().filter(attrName -> !"#self".equals(attrName)).forEach(node::deleteAttribute);
  }

  private void computeStatuses(MergeNode node) {
    // The names are the union of the attributes on the base, left and right links, skipping any
    // side that is missing. The #self attribute is flagged separately to the content utility.
    Set<String> mergedAttributeNames = getMergedAttributeNames(node);
    for (String attrName : mergedAttributeNames) {
      contentMergeUtil.computeMergeStatus(node, attrName.equals("#self"), attrName);
    }
  }

  private void computeEditDelete(MergeNode node) {
    MergeStatus nodeStatus = node.getMergeStatus();
    // Transform a deletion into edit-delete when the node has content changes
    // that should not be removed but need attention from the user
    if ((nodeStatus == DELETED_LEFT || nodeStatus == DELETED_RIGHT) && hasContentChanges(node, node)) {
      downgradeToEditDelete(node);
    }
  }

  private void downgradeToEditDelete(MergeNode node) {
    // DELETED_LEFT becomes DELETE_LEFT_EDIT_RIGHT. Any other status reaching this point
    // (DELETED_RIGHT) becomes EDIT_LEFT_DELETE_RIGHT.
    MergeStatus status = node.getMergeStatus() == DELETED_LEFT ? DELETE_LEFT_EDIT_RIGHT : EDIT_LEFT_DELETE_RIGHT;
    node.setMergeStatus(status);
    MergeNode parent = node.getParent();
    // Ancestors whose status is a deletion take the same edit-delete status, up to the first
    // ancestor that is not a deletion, so the edit is not left under a plain deletion.
    while (parent.getMergeStatus().isDeletion()) {
      parent.setMergeStatus(status);
      parent = parent.getParent();
    }
  }

  /**
   * Check if node or any child nodes have changes to any attribute except the root's own "#self" attribute. Or else
   * return false.
   */
  private static boolean hasContentChanges(MergeNode root, MergeNode node) {
    // Only the root's own #self is excluded. If a deleted node changed only its own #self, it
    // stays a plain deletion, but a changed #self on any child makes it an edit-delete.
    return node.traits().entrySet().stream()
        .filter(e -> !"#self".equals(e.getKey()) || root != node)
        .anyMatch(e -> e.getValue().mergeStatus() != UNCHANGED)
        || node.getChildren().stream()
        .anyMatch(n -> hasContentChanges(root, n));
  }

  private static Set<String> getMergedAttributeNames(MergeNode node) {
    return Stream.of(BASE, LEFT, RIGHT)
        .map(node::getLink)
        .filter(Objects::nonNull)
        .flatMap(linkedNode -> linkedNode.traits().keySet().stream())
        .collect(Collectors.toSet());
  }

  /**
   * Links a node from a source tree to this merged tree.
   * <p>
   * The source subtree, together with the nodes of other trees linked to it, is unlinked from its previous merge
   * result and merged again into the given merged subtree.
   *
   * @param merge the merged tree root node to reattach the subtree to
   * @param src   the source tree subtree root node to be linked to the merged nodes
   */
  public void link(MergeNode merge, MergeNode src) {
    // The source must be unlinked, and the merge node must have no link of the source's type and
    // must match it on whether it is a comment.
    Preconditions.checkArgument(canLink(merge, src),
        "Source subtree must be unlinked. Merge subtree must have no links of the same LinkType as source node.");
    // Collects src followed by, for each linked node in its subtree, the other-side sources that
    // share that node's merged counterpart. Nodes of src's own type are filtered out because src
    // already heads the list.
    List<MergeNode> nodes = Stream
        .concat(
            Stream.of(src),
            src.flatten()
                .filter(MergeNode::isLinked)
                .flatMap(this::getLinkedSources)
                .filter(n -> n.getLinkType() != src.getLinkType())
        )
        .collect(Collectors.toList());
    // The list is built first because getLinkedSources follows MERGED links. Then the old merged
    // node is deleted and every node in the collected subtrees drops its MERGED link, so the
    // linker starts fresh.
    src.getLink(MERGED).deleteNode();
    nodes.stream()
        .flatMap(MergeNode::flatten)
        .forEach(n -> n.unlink(MERGED));

    // Only src is linked to the merge root directly. The other collected nodes are linked by the
    // linker in mergeIntoInternal.
    src.link(merge);

    mergeIntoInternal(merge, nodes);
  }

  private Stream<MergeNode> getLinkedSources(MergeNode node) {
    return node.getLink(MERGED).getLinks().values().stream()
        .filter(n -> n.getLinkType() != MERGED);
  }

  public static boolean canLink(MergeNode merge, MergeNode src) {
    return !src.isLinked() && !merge.hasLinksTo(src.getLinkType()) && merge.isComment() == src.isComment();
  }

  private void resolveMergeables(MergeNode node) {
    checkArgument(node.getLinkType() == MERGED);
    // Each attribute is resolved first. The node then becomes COMMENTED or DELETED when it is a
    // deletion, and UNRESOLVED when it is an edit-delete conflict. Any other status leaves its
    // resolution as it was.
    node.traits().forEach((attrName, content) -> resolveTextContent(node, attrName));

    MergeStatus status = node.getMergeStatus();
    if (status.isDeletion()) {
      node.setResolution(sideNodeCommented(node) ? COMMENTED : DELETED);
    } else if (status.isEditDeleteConflict()) {
      node.setResolution(UNRESOLVED);
    }
  }

  /**
   * Sets {@link Resolution#COMMENTED} for nodes that are commented out in right or left. Sets {@link
   * Resolution#KEPT} for nodes that are commented out in base and left, but not commented out in right.
   */
  private void propagateCommented(MergeNode node) {
    boolean leftCommented = isCommented(node, LEFT);
    boolean rightCommented = isCommented(node, RIGHT);
    boolean baseCommented = isCommented(node, BASE);

    // For example, with base not commented, left commented, right not commented and status
    // UNCHANGED, the node becomes COMMENTED with status DELETED_LEFT.
    if (leftCommented || rightCommented) {
      node.setResolution(COMMENTED);
      if (!baseCommented && node.getMergeStatus() == UNCHANGED) {
        if (!leftCommented) {
          node.setMergeStatus(MergeStatus.DELETED_RIGHT);
        } else if (!rightCommented) {
          node.setMergeStatus(MergeStatus.DELETED_LEFT);
        } else {
          node.setMergeStatus(MergeStatus.DELETED_BOTH);
        }
      }
    }

    MergeNode right = node.getLink(LinkType.RIGHT);
    // KEPT overrides the COMMENTED set above, so undoing the comment on the right wins over a
    // comment already in base and left. There must be a right node for this to apply.
    if (leftCommented && baseCommented) {
      if (right != null && right.getResolution() != COMMENTED) {
        node.setResolution(KEPT);
      }
    }
  }

  private boolean sideNodeCommented(MergeNode node) {
    return Stream.of(LEFT, RIGHT)
        .map(node::getLink)
        .filter(Objects::nonNull)
        .anyMatch(n -> n.getResolution() == COMMENTED);
  }

  private boolean isCommented(MergeNode node, LinkType side) {
    return node.getLink(side) != null && node.getLink(side).getResolution() == COMMENTED;
  }

  private void resolveTextContent(MergeNode node, String featureName) {
    Mergeable content = node.attribute(featureName);
    MergeNode baseNode = node.getLink(BASE);
    MergeNode leftNode = node.getLink(LEFT);
    MergeNode rightNode = node.getLink(RIGHT);

    String baseValue = featureValue(baseNode, featureName);
    String leftValue = featureValue(leftNode, featureName);
    String rightValue = featureValue(rightNode, featureName);

    // A side counts as deleted when its node is in a commented chain.
    boolean leftDeleted = leftNode != null && leftNode.isInCommentedChain();
    boolean rightDeleted = rightNode != null && rightNode.isInCommentedChain();

    MergeStatus mergeStatus = content.getMergeStatus();
    // In an EDIT_BOTH case, a side that is commented out is given the base value, so only the
    // other side's change differs from base.
    MergedContent merged =
        contentMergeUtil.generateMergedText(
            baseValue,
            leftDeleted && mergeStatus == EDIT_BOTH ? baseValue : leftValue,
            rightDeleted && mergeStatus == EDIT_BOTH ? baseValue : rightValue,
            mergeStatus,
            (left, right) -> mergeType.textFeatures().conflict(node, featureName, left, right));
    content.setValue(merged.toString());

    // A deletion always gives DELETED. A conflict is UNRESOLVED only when the merged text is
    // unresolved and neither side is commented out. Everything else is KEPT.
    if (mergeStatus.isDeletion()) {
      content.setResolution(DELETED);
    } else if (mergeStatus.isConflict() && !merged.isResolved() && !leftDeleted && !rightDeleted) {
      content.setResolution(UNRESOLVED);
    } else {
      content.setResolution(KEPT);
    }
  }
}
