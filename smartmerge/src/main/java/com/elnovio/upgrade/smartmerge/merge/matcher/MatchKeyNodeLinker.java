/*
 * Links the nodes of source trees into a MERGED target tree by match keys, and copies whatever
 * stays unmatched. A vavr map from match key to merged node, held in an AtomicReference, starts
 * with the keys of the target's descendants. It grows as each source root is processed in turn, so
 * later sources can also match nodes linked or copied for earlier ones. For each source, the
 * unmerged keys go through a matching pass, then parents are linked by name, then a second pass
 * runs over the keys still left, and finally the rest are copied through the holder's current
 * inserter.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.Inserter;
import com.elnovio.upgrade.smartmerge.merge.InserterHolder;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeLinker;
import com.elnovio.upgrade.smartmerge.merge.MergeResultPostProcessor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeNodeImpl;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;

import io.vavr.API;
import io.vavr.collection.Map;
import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

public final class MatchKeyNodeLinker implements MergeNodeLinker {

  /**
   * Shared holder: updateInserter replaces the inserter, and copyUnmergedNode reads it again at
   * each call.
   */
  @NotNull private final InserterHolder holder;
  @NotNull private final Seq<MatchKeyBuilder> matchKeyBuilders;

  public MatchKeyNodeLinker(
      @NotNull InserterHolder holder,
      @NotNull List<MatchKeyBuilder> matchKeyBuilders) {

    this.holder = holder;
    // Builders keep the given order, which sets their priority: matching tries them in sequence
    // and stops at the first one that links.
    this.matchKeyBuilders = io.vavr.collection.List.ofAll(matchKeyBuilders);
  }

  @Override
  public @NotNull void linkNodesIntoTarget(
      @NotNull MergeNode targetRootMergeNode,
      @NotNull List<MergeNode> sourceRootMergeNodes) {

    // A violation of either check throws IllegalArgumentException before any state is built.
    Preconditions.checkArgument(
        targetRootMergeNode.getLinkType() == LinkType.MERGED,
        "Must only be linking to MERGED tree");

    Preconditions.checkArgument(
        sourceRootMergeNodes.stream().allMatch(n -> n.getLinkType() != LinkType.MERGED),
        "Must only be linking non-MERGED nodes");

    // The vavr map is immutable, so this reference is the one mutable slot that the helpers
    // replace with merged copies. On a key collision, merge keeps the existing value, so the first
    // node registered under a key stays.
    AtomicReference<Map<MatchKey, MergeNode>> matchKeyToMergeNodeMapRef = new AtomicReference<>(API.Map());
    matchKeyToMergeNodeMapRef.updateAndGet(map -> map.merge(preBuildKeysForNodesAlreadyInTheTree(targetRootMergeNode)));

    sourceRootMergeNodes.forEach(sourceRoot -> linkSourceIntoTarget(sourceRoot, matchKeyToMergeNodeMapRef));
  }

  @Override
  public Option<MergeResultPostProcessor> mergeResultPostProcessor() {
    return Option.none();
  }

  @Override
  public UnaryOperator<String> transformContentBeforeEquals() {
    return UnaryOperator.identity();
  }

  @Override
  public Inserter inserter() {
    return holder.inserter();
  }

  @Override
  public void updateInserter(Inserter inserter) {
    holder.updateInserter(inserter);
  }

  private Map<MatchKey, MergeNode> preBuildKeysForNodesAlreadyInTheTree(MergeNode root) {
    // The index covers the whole target tree, so builders judge uniqueness against the target
    // here, while source nodes use an index of their own tree.
    MergeTreeIndex index = new MergeTreeIndex(root);
    return Stream
      .ofAll(root.descendants())
      .flatMap(it -> computeMatchKeys(index, it))
      .toMap(Function.identity());
  }

  /**
   * Links the unmerged nodes of the source tree to merged nodes that share a match key,
   * then links parents of linked nodes that have the same name, repeats the matching,
   * and finally copies every node that is still unmerged into the merged tree.
   */
  private void linkSourceIntoTarget(
      @NotNull MergeNode sourceRoot,
      @NotNull AtomicReference<Map<MatchKey, MergeNode>> matchKeyToMergeNodeMapRef) {

    MergeTreeIndex sourceMergeTreeIndex = new MergeTreeIndex(sourceRoot);

    View<MergeDocument> sourceView = sourceRoot.view();

    // Keys come in pre-order and only for nodes without a MERGED link. A LinkedList is used
    // because the pass removes matched keys through its iterator, and both passes share this list.
    List<MergeNodeKey> unmatchedSourceKeys = unmergedKeys(sourceView.state(), sourceRoot.key())
      .toJavaList(i -> new LinkedList<>());

    linkSourceIntoTarget(
      sourceMergeTreeIndex,
      sourceView,
      unmatchedSourceKeys,
      matchKeyToMergeNodeMapRef);

    // Linking the parents of already linked nodes can leave more nodes linked before the remaining
    // keys are retried.
    sourceRoot.descendants().forEach(this::linkOrphanedParents);

    linkSourceIntoTarget(
      sourceMergeTreeIndex,
      sourceView,
      unmatchedSourceKeys,
      matchKeyToMergeNodeMapRef);

    // Each node that still has no MERGED link after both passes is copied, and its keys are
    // registered.
    sourceRoot
      .flatten()
      // for every unmerged source node instantiate a copy
      // and place in the merge result tree
      .forEach(sourceNode -> copyUnmergedNode(sourceMergeTreeIndex, sourceNode, matchKeyToMergeNodeMapRef));
  }

  /**
   * Collects keys of nodes without a MERGED link, parent before children; children are visited
   * even when their parent is linked. For example, a linked root with an unlinked child A, whose
   * own child B is linked, gives [A].
   */
  private static Seq<MergeNodeKey> unmergedKeys(MergeDocument document, MergeNodeKey rootKey) {

    Seq<MergeNodeKey> rootKeys = document.getLink(rootKey, LinkType.MERGED) == null
      ? API.List(rootKey)
      : API.List();

    Seq<MergeNodeKey> childKeys = document
      .tree(rootKey.linkType())
      .childrenSeq(rootKey.nodeId())
      .flatMap(childId -> unmergedKeys(document, new MergeNodeKey(rootKey.linkType(), childId)));

    return rootKeys.appendAll(childKeys);
  }

  private void linkSourceIntoTarget(
      @NotNull MergeTreeIndex sourceMergeTreeIndex,
      @NotNull View<MergeDocument> sourceView,
      @NotNull List<MergeNodeKey> unmatchedSourceMergeNodeKeys,
      @NotNull AtomicReference<Map<MatchKey, MergeNode>> matchKeyToMergeNodeMapRef) {

    Iterator<MergeNodeKey> unmatchedSourceMergeNodeKeysIterator = unmatchedSourceMergeNodeKeys.iterator();

    // One pass over the list; a key that matches nothing stays in it for the next pass.
    while (unmatchedSourceMergeNodeKeysIterator.hasNext()) {

      // This bloody matching can take a while so providing a way out in case it was
      // cancelled by the user.
      //
      if (Thread.interrupted()) {
        // Thread.interrupted also clears the flag, so the interrupt surfaces only as this
        // exception.
        throw new CancellationException();
      }

      MergeNodeKey sourceMergeNodeKey = unmatchedSourceMergeNodeKeysIterator.next();

      for (MatchKeyBuilder matchKeyBuilder : matchKeyBuilders) {

        MergeNodeImpl sourceMergeNode = new MergeNodeImpl(sourceView, sourceMergeNodeKey);

        Optional<MatchKey> matchKeyOptional = matchKeyBuilder.create(sourceMergeTreeIndex, sourceMergeNode);

        if (matchKeyOptional.isPresent()) {

          // A key that is absent from the map moves on to the next builder.
          MergeNode matchingTargetMergeNode = matchKeyToMergeNodeMapRef.get().get(matchKeyOptional.get()).getOrNull();
          if (matchingTargetMergeNode != null) {

            MergeDocument sourceViewState = sourceView.state();

            MergeNodeKey matchingTargetMergeNodeLink = sourceViewState
              .getLink(matchingTargetMergeNode.key(), LinkType.MERGED);
            // A merged node takes at most one node from the source's side. If it already has one,
            // this builder is skipped and the next is tried.
            if (sourceViewState.getLink(matchingTargetMergeNodeLink, sourceMergeNodeKey.linkType()) == null) {

              sourceMergeNode.link(matchingTargetMergeNode.getLink(LinkType.MERGED));

              List<String> linkHints = matchKeyBuilder.getHints();
              sourceMergeNode.setLinkHints(linkHints);

              // Register the match keys of the newly linked node so later nodes can match against it
              matchKeyToMergeNodeMapRef.updateAndGet(map -> map.merge(computeMatchKeys(sourceMergeTreeIndex, sourceMergeNode)));
              // Removing the key keeps the list equal to the still unmatched nodes, and break
              // stops further builders for this node.
              unmatchedSourceMergeNodeKeysIterator.remove();
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Walks up both trees in step from a linked child. It links each parent pair while the source
   * parent is unmerged, the target parent has no node from this side, and both names are equal;
   * the first pair that fails ends the walk.
   */
  private void linkOrphanedParents(@NotNull MergeNode sourceChildMergeNode) {
    MergeNode targetChildMergeNode = sourceChildMergeNode.getLink(LinkType.MERGED);
    if (targetChildMergeNode == null) {
      // Nothing to do for nodes not linked into the merged tree
      return;
    }
    MergeNode sourceParentMergeNode = sourceChildMergeNode.getParent();
    MergeNode targetParentMergeNode = targetChildMergeNode.getParent();
    while (
      sourceParentMergeNode.getLink(LinkType.MERGED) == null
        && targetParentMergeNode.getLink(sourceChildMergeNode.getLinkType()) == null
        && sourceParentMergeNode.getName().equals(targetParentMergeNode.getName())
      ) {
      sourceParentMergeNode.link(targetParentMergeNode);
      sourceParentMergeNode.setLinkHints(Collections.singletonList(
        SmartMergeBundle.message("merge.matchHint.SameChildren")));
      sourceParentMergeNode = sourceParentMergeNode.getParent();
      targetParentMergeNode = targetParentMergeNode.getParent();
    }
  }

  private void copyUnmergedNode(
      @NotNull MergeTreeIndex mergeTreeIndex,
      @NotNull MergeNode sourceNode,
      @NotNull AtomicReference<Map<MatchKey, MergeNode>> matchKeyToMergeNodeMapRef) {

    if (sourceNode.getLink(LinkType.MERGED) == null) {

      MergeNode copied = holder.inserter().insertIntoMergeTree(sourceNode);

      copied.link(sourceNode);

      // Registering the copied node's keys lets nodes of later source roots match it.
      matchKeyToMergeNodeMapRef.updateAndGet(map -> map.merge(computeMatchKeys(mergeTreeIndex, sourceNode)));
    }
  }

  private Map<MatchKey, MergeNode> computeMatchKeys(
      @NotNull MergeTreeIndex mergeTreeIndex,
      @NotNull MergeNode source) {

    // Every key this node yields maps to its MERGED link.
    MergeNode target = source.getLink(LinkType.MERGED);

    return matchKeyBuilders
      .map(builder -> builder.create(mergeTreeIndex, source))
      .flatMap(Option::ofOptional)
      .toMap(key -> API.Tuple(key, target));
  }
}
