/*
 * Defines a node handle in one tree of a merge document, addressed by a key and read and written
 * through a view. Name, merge status and resolution are delegated to the Mergeable returned by
 * self(). Default methods build tree walks (flatten, descendants, ancestor search, level) on top
 * of getParent and getChildren. Link queries go through the MERGED counterpart, so isLinked and
 * isOrphaned depend on how many links the merged node reports.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.Content;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MergeNode extends ModelObject {

	MergeNodeKey key();
	View<MergeDocument> view();

	MergeNode getParent();
	void setParent(MergeNode parent);

	Map<String, Content> traits();

	default Content trait(final String traitName) {
		return traits().get(traitName);
	}

	Mergeable attribute(final String attributeName);

	default boolean hasAttribute(final String attributeName) {
		return attribute(attributeName) != null;
	}

	void updateTrait(String traitName, Function<Content, Content> updater);

	List<MergeNode> getChildren();

	MergeNode createChild(int pos, String name);

	default MergeNode appendChild(String name) {
		return createChild(getChildren().size(), name);
	}

	void deleteNode();

	void adoptNode(int pos, MergeNode node);

	Mergeable self();

	LinkType getLinkType();
	Map<LinkType, MergeNode> getLinks();
	void link(MergeNode another);
	void unlink(LinkType type);
	void setLinkHints(List<String> hints);
	Optional<List<String>> getLinkHints();

	@Override
	Optional<MergeNode> reflect(LinkType linkType);

	default String getName() {
		return self().getValue();
	}

	default String getUnqualifiedName() {
		final String name = getName();
		// Drops everything up to and including the first colon, so "xs:element" becomes "element";
		// with no colon, indexOf gives -1 and the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}

	default void setName(final String name) {
		self().setValue(name);
	}

	MergeNode getLink(LinkType linkType);

	default void deleteAttribute(final String attrName) {
		// In MergeNodeImpl, a null value makes setAttribute remove the attribute rather than store
		// null.
		setAttribute(attrName, null);
	}

	void setAttribute(String attrName, String value);

	default MergeNode getChild(final int pos) {
		return getChildren().get(pos);
	}

	default Stream<MergeNode> flatten() {
		// Pre-order walk: this node first, then each child's subtree in child order.
		return Stream.concat(Stream.of(this), getChildren().stream().flatMap(MergeNode::flatten));
	}

	default Stream<MergeNode> descendants() {
		// Same walk as flatten, but this node is left out.
		return getChildren().stream().flatMap(MergeNode::flatten);
	}

	@Nullable
	default MergeNode findClosestAncestorMatching(final Predicate<MergeNode> predicate) {
		// Starts at this node, so a matching node returns itself; the result is null when nothing
		// up to the root matches.
		MergeNode result = this;
		while (result != null && !predicate.test(result)) {
			result = result.getParent();
		}
		return result;
	}

	@NotNull
	default List<MergeNode> siblings(final Predicate<MergeNode> predicate) {
		// Needs a parent, because on a top-level node getParent() is null; the result includes
		// this node when it matches.
		return getParent().getChildren().stream().filter(predicate).collect(Collectors.toList());
	}

	default boolean isComment() {
		return hasAttribute("#comment");
	}

	default boolean isInCommentedChain() {
		// This node's own resolution counts too, so a node marked COMMENTED is itself in a
		// commented chain.
		return findClosestAncestorMatching(n -> n.getResolution() == Resolution.COMMENTED) != null;
	}

	default boolean isInDeletedChain() {
		return findClosestAncestorMatching(n -> n.getResolution() == Resolution.DELETED) != null;
	}

	default boolean hasCommentedParent() {
		// Unlike isInCommentedChain, this ignores the node's own resolution and looks only from
		// the parent upward.
		return getParent() != null && getParent().isInCommentedChain();
	}

	default boolean isLinked() {
		// True only when the merged counterpart reports more than two links. Three entries pass
		// and two do not; isOrphaned needs one or fewer, so exactly two is neither linked nor
		// orphaned.
		return getLink(LinkType.MERGED) != null &&
				getLink(LinkType.MERGED).getLinks().size() > 2;
	}

	default boolean isOrphaned() {
		return getLink(LinkType.MERGED) == null ||
				getLink(LinkType.MERGED).getLinks().size() <= 1;
	}

	default boolean isUnlinkedSubtree() {
		// True when no node in this subtree, this one included, passes isLinked.
		return flatten().noneMatch(MergeNode::isLinked);
	}
	
	default boolean hasLinksTo(LinkType lt) {
		// Checks this node and every descendant; in MergeNodeImpl getLink returns the node itself
		// for its own tree type, so asking for that type is true.
		return 
			flatten().anyMatch(n -> n.getLink(lt) != null);
	}

	default Resolution getResolution() {
		return self().getResolution();
	}
	
	default MergeStatus getMergeStatus() {
		return self().getMergeStatus();
	}

	default void setResolution(final Resolution resolution) {
		self().setResolution(resolution);
	}
	
	default void setMergeStatus(final MergeStatus mergeStatus) {
		self().setMergeStatus(mergeStatus);
	}

	default Stream<MergeNode> selfAndAncestors() {
		// Recursion yields this node first, then each parent up to the top-level node.
		return getParent() != null ?
				Stream.concat(
						Stream.of(this), getParent().selfAndAncestors()) :
				Stream.of(this);
	}

	default boolean isTopLevel() {
		return getParent() == null;
	}

	default long getLevel() {
		// Subtracts one so that a top-level node is level 0 and its child is level 1.
		return selfAndAncestors().count() -1;
	}

}
