/*
 * Implements MergeNode as a lightweight handle: a view onto a shared MergeDocument plus a key made
 * of tree type and node id, holding no node data of its own. Reads go to view.state() for the
 * current tree, and writes go through view.update with a function over the document. Handles made
 * by getParent, getChildren or getLink therefore all see the same state. Links between trees are
 * stored in the document and keyed by MergeNodeKey. Handles are equal when view and key match, so
 * separately created handles for one node compare equal.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.structure.storage.Result;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import io.vavr.collection.Vector;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class MergeNodeImpl implements ModelObject, MergeNode {
	@NotNull
	private final View<MergeDocument> view;
	@NotNull
	private final MergeNodeKey nodeKey;
	private final Mergeable self;

	/**
	 * Standalone constructor: creates a fresh application state database, takes its document view,
	 * addresses the root of the given tree, and names that root.
	 */
	public MergeNodeImpl(final LinkType linkType, final String name) {
		this.view = ApplicationState.mergeDocumentView(new ApplicationStateDatabase());
		this.nodeKey = new MergeNodeKey(linkType, this.view.state().tree(linkType).rootId());
		// The "#self" attribute carries the node's name, merge status and resolution.
		this.self = new MergeableImpl(this.view, this.nodeKey, "#self");
		setName(name);
	}

	public MergeNodeImpl(@NotNull final View<MergeDocument> view, @NotNull final MergeNodeKey nodeKey) {
		this.view = view;
		this.nodeKey = nodeKey;
		this.self = new MergeableImpl(this.view, this.nodeKey, "#self");
	}

	@Override
	public View<MergeDocument> view() {
		return view;
	}

	@Override
	public MergeNodeKey key() {
		return nodeKey;
	}

	@Override
	public Mergeable self() {
		return self;
	}

	@Override
	public Map<String, Content> traits() {
		// Yields null when the node id has no content entry in the tree.
		return view.state().tree(nodeKey.linkType())
				.content().get(nodeKey.nodeId()).map(m -> m.toJavaMap()).getOrNull();
	}

	@Override
	public Mergeable attribute(final String attributeName) {
		final Content content = view.state().tree(nodeKey.linkType())
				.attribute(nodeKey.nodeId(), attributeName);
		// Null when the attribute is absent, which hasAttribute relies on; a returned handle reads
		// live state on each call.
		return content == null ? null : new MergeableImpl(view, nodeKey, attributeName);
	}

	@Override
	public void updateTrait(final String traitName, Function<Content, Content> updater) {
		view.update(p -> p.update(nodeKey.linkType(),
				d -> d.updateAttribute(nodeKey.nodeId(), traitName, updater)));
	}

	@Override
	public void setAttribute(final String attrName, final String value) {
		// A null value removes the attribute from the node's content instead of storing null;
		// deleteAttribute depends on this.
		view.update(p -> p.update(nodeKey.linkType(),
				(value == null) ?
						d -> d.updateNodeContent(nodeKey.nodeId(), m -> m.remove(attrName)) :
						d -> d.updateAttribute(nodeKey.nodeId(), attrName, value)));
	}

	@Override
	public MergeNode getParent() {
		final Integer parentId = tree().parent(nodeKey.nodeId());
		// A root node has no parent id, which makes isTopLevel true.
		return (parentId != null) ? new MergeNodeImpl(view, new MergeNodeKey(nodeKey.linkType(), parentId)) :
				null;
	}

	@Override
	public void setParent(final MergeNode parent) {
		// Handles cannot rebind a parent; adoptNode on the destination moves a node.
		throw new UnsupportedOperationException();
	}

	@Override
	public List<MergeNode> getChildren() {
		return tree().childrenSeq(nodeKey.nodeId())
				.map(id -> (MergeNode)new MergeNodeImpl(view, new MergeNodeKey(nodeKey.linkType(), id)))
				.collect(Collectors.toList());
	}

	@Override
	public MergeNode createChild(final int pos, final String name) {
		// A one-element array lets the update lambda pass the new id out, since a lambda cannot
		// assign a local variable.
		final int[] childId = new int[1];

		view.update(p -> p.update(nodeKey.linkType(), d -> {
			final Result<Integer> result = d.createChild(nodeKey.nodeId(), pos, name);
			childId[0] = result.value();
			return result.tree();
		}));

		return new MergeNodeImpl(view, new MergeNodeKey(nodeKey.linkType(), childId[0]));
	}

	@Override
	public void deleteNode() {
		// Before the subtree is removed, each node in it drops its links to the other tree types;
		// its own type is skipped. flatten runs first, while the children still exist.
		flatten().forEach(n -> {
			for(final LinkType lt : LinkType.values()) {
				if (lt != n.getLinkType()) {
					n.unlink(lt);
				}
			}
		});
		view.update(p -> p.update(nodeKey.linkType(), d -> d.deleteNode(nodeKey.nodeId())));
	}

	@Override
	public void adoptNode(final int pos, final MergeNode node) {
		Preconditions.checkArgument(view.equals(node.view()),
				"can only adopt node from the same state store!");
		Preconditions.checkArgument(nodeKey.linkType() == node.getLinkType(),
				"can only adopt node from the same tree!");

		// note: node is still attached at this point!
		view.update(p -> p.update(nodeKey.linkType(),
				d -> d.adoptNode(nodeKey.nodeId(), pos, node.key().nodeId())));
	}

	@Override
	public MergeNode getMergeNode() {
		return this;
	}

	@Override
	public LinkType getLinkType() {
		return nodeKey.linkType();
	}

	@Override
	public Map<LinkType, MergeNode> getLinks() {
		// Sorted by LinkType order (BASE, LEFT, RIGHT, MERGED); ImmutableMap keeps insertion
		// order, so iteration follows it. A duplicate link type would make toImmutableMap throw.
		return view.state().links(nodeKey).stream()
				.sorted(Comparator.comparing(MergeNodeKey::linkType)).collect(ImmutableMap.toImmutableMap(
						MergeNodeKey::linkType, link -> new MergeNodeImpl(view, link)));
	}

	@Override
	public MergeNode getLink(final LinkType linkType) {
		// The node's own tree type returns this handle without asking the document.
		if(linkType == nodeKey.linkType()) {
			return this;
		}
		final MergeNodeKey key = view.state().getLink(nodeKey, linkType);
		return (key != null) ? new MergeNodeImpl(view, key) : null;
	}

	@Override
	public void link(final MergeNode another) {
		Preconditions.checkArgument(view.equals(another.view()),
				"can only link node from the same state store!");
		// Both nodes must share one view; the link is recorded in the document on both keys.
		view.update(p -> p.link(nodeKey, another.key()));
	}

	@Override
	public void unlink(final LinkType linkType) {
		view.update(p -> p.unlink(nodeKey,  linkType));
	}

	@Override
	public void setLinkHints(final List<String> hints) {
		view.update(p -> p.updateLinkHints(nodeKey, Vector.ofAll(hints)));
	}

	@Override
	public Optional<List<String>> getLinkHints() {
		return view.state().linkHints(nodeKey);
	}

	@Override
	public Optional<MergeNode> reflect(final LinkType linkType) {
		// Goes through the merged counterpart: for a LEFT node, reflect(RIGHT) takes its MERGED
		// link, then that node's RIGHT link. The result is empty if either hop is null, because
		// Optional.map turns null into empty.
		final Optional<MergeNode> result = Optional.of(this);
		return result.map(n -> n.getLink(LinkType.MERGED))
				.map(n -> n.getLink(linkType));
	}

	private MergeNodeTree tree() {
		return view.state().tree(nodeKey.linkType());
	}

	@Override
	public Mergeable getTargetContent() {
		return self();
	}

	@Override
	public String toString() {
		return self().toString();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		final MergeNodeImpl mergeNode = (MergeNodeImpl) o;
		return view.equals(
				mergeNode.view) && nodeKey.equals(mergeNode.nodeKey);
	}

	@Override
	public int hashCode() {
		return Objects.hash(view, nodeKey);
	}
}
