package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.merge.Inserter;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeLinker;
import com.elnovio.upgrade.smartmerge.merge.MergeResultPostProcessor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Resolution;

import io.vavr.control.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.function.UnaryOperator;

/**
 * Matches properties by their upper-cased #key value and comments by their #self value, so
 * matching ignores case.
 */
public class PropertiesNodeLinker implements MergeNodeLinker {

    private final Inserter _inserter;

  static class PropertiesMergeResultPostProcessor implements MergeResultPostProcessor {
    /**
     * Marks every node flagged as a duplicate as deleted, with a merge status derived
     * from the sides the node is linked to.
     */
    @Override
    public void process(MergeNode target) {
      target.descendants()
        .filter(PropertiesNodeLinker::isDuplicate)
        .forEach(this::markDuplicateAsEditDelete);
    }

    private void markDuplicateAsEditDelete(MergeNode mergeNode) {
      boolean hasLeft = mergeNode.getLink(LinkType.LEFT) != null;
      boolean hasRight = mergeNode.getLink(LinkType.RIGHT) != null;
      MergeStatus status;
      if (hasLeft) {
        // A node linked to both sides is treated as edited on the left.
        status = MergeStatus.EDIT_LEFT_DELETE_RIGHT;
      } else if (hasRight) {
        status = MergeStatus.DELETE_LEFT_EDIT_RIGHT;
      } else {
        status = MergeStatus.DELETED_BOTH;
      }
      mergeNode.setMergeStatus(status);
      mergeNode.setResolution(Resolution.DELETED);
    }

    }

    public PropertiesNodeLinker(Inserter inserter) {
      _inserter = inserter;
    }

    @Override
    public void linkNodesIntoTarget(MergeNode target, List<MergeNode> sourceNodes) {
      Preconditions.checkArgument(target.getLinkType() == LinkType.MERGED, "Must only be linking to MERGED tree");
      Preconditions.checkArgument(sourceNodes.stream().allMatch(n -> n.getLinkType() != LinkType.MERGED), "Must only be linking non-MERGED nodes");
      // Filled from the merged tree first, so existing merged nodes take precedence over source
      // nodes for the same key.
      Map<String, MergeNode> index = new HashMap<>();
      target.descendants().forEach(node -> addToIndex(node, index));
      sourceNodes.forEach(root -> linkNodes(root, index));
    }

    @Override
    public Option<MergeResultPostProcessor> mergeResultPostProcessor() {
      return Option.of(new PropertiesMergeResultPostProcessor());
    }

    @Override
    public UnaryOperator<String> transformContentBeforeEquals() {
      return UnaryOperator.identity();
    }

    @Override
    public Inserter inserter() {
      return _inserter;
    }

    @Override public void updateInserter(Inserter inserter) {
      // This linker always uses the inserter it was built with.
      throw new UnsupportedOperationException();
    }

    private void linkNode(MergeNode node, Map<String, MergeNode> index) {
      // This bloody matching can take a while so providing a way out in case it was
      // cancelled by the user.
      //
      if (Thread.interrupted()) {
        throw new CancellationException();
      }

      // Blank comments are never indexed, so they are always copied as new nodes.
      MergeNode merged = node.isComment() && node.attribute("#self").getValue().trim().isEmpty() ?
        null :
        addToIndex(node, index);

      if (merged == null) {
        copyUnmergedNode(node, index);
      } else {
        // A non-null value means the same side already holds a node with this key, i.e. a
        // duplicate within one file.
        MergeNode previousLink = merged.getLink(node.getLinkType());
        if (previousLink != null) {
          // If a node of this side is already linked to the merged node, give that earlier
          // node its own merged sibling and mark it as duplicate
          MergeNode mergedParent = previousLink.getParent().getLink(LinkType.MERGED);
          MergeNode previousMerged = previousLink.getLink(LinkType.MERGED);
          int pos = mergedParent.getChildren().indexOf(previousMerged);
          // The earlier node moves to a new merged sibling placed at its old merged node's index.
          // This frees the shared merged node for the current node.
          mergedParent.createChild(pos, previousLink.getName()).link(previousLink);
          // This flag is read by isDuplicate and by the post-processor.
          previousLink.setAttribute("#duplicate", "true");
        }
        node.link(merged);
      }
    }

    /**
     * Adds the node's merged link to the search index under the upper-cased value of its
     * #key attribute, or #self for comments, unless that key is already indexed.
     *
     * @return the node previously indexed under the key, or null if there was none
     */
    private MergeNode addToIndex(MergeNode node, Map<String, MergeNode> index) {
      String keyTrait = node.isComment() ? "#self" : "#key";
      String key = node.trait(keyTrait).value().toUpperCase();
      // putIfAbsent keeps the first node indexed under a key.
      return index.putIfAbsent(key, node.getLink(LinkType.MERGED));
    }

    private void linkNodes(MergeNode root, Map<String, MergeNode> index) {
      // Only direct children of the root are matched. Deeper nodes are only copied.
      Preconditions.checkState(root.getName().equals("#root"), "can only link properties starting from the root");
      root.getChildren().stream()
        .filter(n -> !n.isComment())
        .forEach(node -> linkNode(node, index));
      // Comments are linked after properties.
      root.getChildren().stream()
        .filter(MergeNode::isComment)
        .forEach(node -> linkNode(node, index));

      // Covers every node in the tree, including descendants that were never matched.
      root.flatten()
        // for every unmerged source node instantiate a copy
        // and place in the merge result tree
        .forEach(node -> copyUnmergedNode(node, index));
    }

    @SuppressWarnings("Duplicates")
    private void copyUnmergedNode(MergeNode node, Map<String, MergeNode> index) {
      if (node.getLink(LinkType.MERGED) == null) {

        MergeNode copied = _inserter.insertIntoMergeTree(node);
        copied.link(node);

        // Indexing the copy lets later sources match it.
        addToIndex(node, index);
      }
    }

    /**
     * Returns whether the node was marked by this linker as a duplicated property
     * through the #duplicate attribute.
     */
    public static boolean isDuplicate(MergeNode node) {
      return node.hasAttribute("#duplicate");
    }
}
