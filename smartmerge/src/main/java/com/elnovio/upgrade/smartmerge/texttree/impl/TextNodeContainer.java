/*
 * Mutable text tree over a CompositeNode root, plus a multimap from source object to every node
 * built for it. Edits are located with CompositeNode.findRange, checked against the found node,
 * applied through the shared TextPointer, and then propagated as length refreshes up each affected
 * ancestor chain. Rebuilds re-run the Mapping for a source's composites and keep the index in
 * step. Both kinds of change report UpdateResults in old-text offsets, sorted by start.
 */
package com.elnovio.upgrade.smartmerge.texttree.impl;

import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.upgrade.smartmerge.texttree.MutableTextTree;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.UpdateResult;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class TextNodeContainer implements MutableTextTree {

  private final CompositeNode _rootNode;
  private final Multimap<Object, AbstractNode> _modelToNodeMap = HashMultimap.create();
  private Mapping _mapping;

  /**
   * The root is registered before its descendants, so the size check catches any descendant that
   * reuses the root's source object.
   */
  public TextNodeContainer(Mapping provider, Object source) {
    _mapping = provider;
    _rootNode = new CompositeNode(null, provider, source, 0);
    _modelToNodeMap.put(source, _rootNode);
    _rootNode.scanChildren(_modelToNodeMap);

    Preconditions.checkState(_modelToNodeMap.get(source).size() == 1, "root node source must be unique");
  }

  @Override
  public Object getRootSource() {
    return _rootNode.getSource();
  }

  @Override
  public String buildText() {
    return _rootNode.toString();
  }

  @Override
  public Mapping getMapping() {
    return _mapping;
  }

  @Override
  public UpdateResult updateMapping(Mapping provider) {
    Preconditions.checkNotNull(provider);
    _mapping = provider;

    Collection<UpdateResult> result = rebuild(_rootNode.getSource());
    Preconditions.checkState(result.size() == 1, "root node source must be unique");

    return result.iterator().next();
  }

  @Override
  public Range findAt(int offset, boolean expandEditable) {
    Preconditions.checkArgument(offset >= 0);
    // The offset is searched as the empty interval from offset to offset.
    return _rootNode.findRange(0, offset, offset, expandEditable).getRange();
  }

  @Override
  public boolean canReplaceWith(int from, int to, String text) {
    // The search uses expandEditable true, so an insert exactly at the end of an editable simple
    // node is accepted. The offsets are then made local to the found range.
    CompositeNode.RangeAndNode result = _rootNode.findRange(0, from, to, true);
    Range range = result.getRange();
    return range != null && result.getNode().canReplaceWith(from - range.getStart(), to - range.getStart(), text);
  }

  @Override
  public List<UpdateResult> updateText(int from, int to, String replacement) {
    CompositeNode.RangeAndNode result = _rootNode.findRange(0, from, to, true);
    Range range = result.getRange();
    if (range == null || !result.getNode().canReplaceWith(from - range.getStart(), to - range.getStart(), replacement)) {
      throw new IllegalArgumentException(String.format("cannot edit given range (%d:%d)", from, to));
    }

    // For example, an edit from 12 to 14 inside a node found at 10 becomes local offsets 2 to 4.
    int localFrom = from - range.getStart();
    int localTo = to - range.getStart();

    // Every node keyed by the same source shares one TextPointer. All of them receive the same
    // local edit, and results are computed before the text changes so they stay in old offsets.
    // For example, with pointer text at 5 and at 20, replacing local 1 to 2 gives (6:7) and
    // (21:22).
    Collection<AbstractNode> affectedNodes = _modelToNodeMap.get(range.getSource());
    List<UpdateResult> updated = affectedNodes.stream()
        .map(node -> updateResultForNode(replacement, localFrom, localTo, node)).sorted()
        .collect(Collectors.toList());
    // The text is set once, through one node, because the pointer is shared by all affected nodes.
    updateSimpleNode((SimpleNode) affectedNodes.iterator().next(), replacement, localFrom, localTo);

    // Each occurrence may sit under different ancestors, so every chain is refreshed.
    affectedNodes.stream().forEach(AbstractNode::refreshLengthUp);

    return updated;
  }

  private void updateSimpleNode(SimpleNode node, String replacement, int from, int to) {
    String text = node.getBinding().getText();
    // from and to are local to the node's text, and substring throws if they fall outside it.
    String newText = text.substring(0, from) + replacement + text.substring(to);
    node.getBinding().setText(newText);
    node.refreshLength();
  }

  @Override
  public Iterator<Range> iterator() {
    return new RangeIterator(_rootNode, 0, Integer.MAX_VALUE, true);
  }

  @Override
  public Iterable<Range> iterateFlat(int start, int end) {
    return iterateInternal(start, end, true);
  }

  @Override
  public Iterable<Range> iterate(int start, int end) {
    return iterateInternal(start, end, false);
  }

  private Iterable<Range> iterateInternal(int start, int end, boolean flat) {
    // An empty interval yields nothing. When start is greater than end, the window between end and
    // start is walked backwards instead.
    if (start == end) {
      return Collections.emptyList();
    }

    Preconditions.checkArgument(start >= 0, "start must be >= 0");
    Preconditions.checkArgument(end >= 0, "end must be >= 0");

    return start < end ? (() -> new RangeIterator(_rootNode, start, end, flat)) :
        (() -> new ReverseRangeIterator(_rootNode, end, start, flat));
  }

  @Override
  @NotNull
  public List<Range> findRangeBySource(Object source) {
    Collection<AbstractNode> nodes = findNodeBySource(source);
    // Ranges for repeated occurrences of a source are returned in order of start offset.
    return nodes.stream().map(this::rangeForNode).sorted().collect(Collectors.toList());
  }

  @NotNull
  private Range rangeForNode(AbstractNode node) {
    int start = computeStart(node);
    return new Range(start, start + node.getLength(), node.getSource());
  }

  @NotNull
  private UpdateResult emptyUpdateForNode(AbstractNode node) {
    int start = computeStart(node);
    return new UpdateResult(start, start + node.getLength(), "");
  }

  @NotNull
  private UpdateResult updateResultForNode(String replacement, int from, int to, AbstractNode node) {
    int nodeStart = computeStart(node);
    return new UpdateResult(nodeStart + from, nodeStart + to, replacement);
  }

  private int computeStart(AbstractNode node) {
    // The root starts at 0. Otherwise startOf walks up through the parents, summing the lengths of
    // preceding siblings at each level.
    return node.getParent() == null ? 0 : node.getParent().startOf(node);
  }

  private Collection<AbstractNode> findNodeBySource(Object source) {
    Preconditions.checkNotNull(source);
    return _modelToNodeMap.get(source);
  }

  @Override
  public List<UpdateResult> rebuild(Object source) {
    // The node list is copied because rebuildStructure edits the multimap that findNodeBySource
    // returns a view of.
    List<AbstractNode> nodes = new ArrayList<>(findNodeBySource(source));
    Preconditions.checkArgument(!nodes.isEmpty(), "node corresponding to the source is not found");

    // record the old offsets of each node, but do not populate new text yet
    List<UpdateResult> updates = nodes.stream().map(this::emptyUpdateForNode).collect(Collectors.toList());

    // apply all rebuild changes first (to modify underlying syntax tree); nodes can be
    // nested / can have the same ancestor (e.g. root)
    for (AbstractNode node : nodes) {
      // Only composites are re-expanded. A simple node just re-reads its length from its pointer.
      if (node instanceof CompositeNode) {
        ((CompositeNode) node).rebuildStructure(_modelToNodeMap, _mapping);
      }
      node.refreshLengthUp();
    }

    // populate new text for the recorded old offsets
    for (int i = 0; i < nodes.size(); i++) {
      // New text is read only after every node has been rebuilt. The old offsets recorded earlier
      // all refer to the text before any change.
      updates.set(i, new UpdateResult(updates.get(i).getOldStart(), updates.get(i).getOldEnd(),
          nodes.get(i).toString()));
    }
    Collections.sort(updates);

    return updates;
  }

}
