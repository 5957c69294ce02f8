/*
 * Binds one named attribute of one node to the document behind a view. Each getter reads the
 * attribute's Content from the current tree, and each setter rewrites it through view.update. A
 * missing attribute reads as a null value, UNCHANGED status and UNRESOLVED resolution.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.Content;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class MergeableImpl implements Mergeable {
	private final View<MergeDocument> _view;
	private final MergeNodeKey _nodeKey;
	private final String _attributeName;

	public MergeableImpl(
			final View<MergeDocument> view, final MergeNodeKey nodeKey, final String attributeName) {
		_view = view;
		_nodeKey = nodeKey;
		_attributeName = attributeName;
	}

	@Override
	public String getValue() {
		final Content content = content();
		return content != null ? content.value() : null;
	}

	@Override
	public void setValue(final String value) {
		updateContent(m -> m.withValue(value));
	}

	@NotNull
	@Override
	public MergeStatus getMergeStatus() {
		final Content content = content();
		return content != null ? content.mergeStatus() : MergeStatus.UNCHANGED;
	}

	@Override
	public void setMergeStatus(@NotNull final MergeStatus mergeStatus) {
		updateContent(m -> m.withMergeStatus(mergeStatus));
	}

	@NotNull
	@Override
	public Resolution getResolution() {
		final Content content = content();
		return content != null ? content.resolution() : Resolution.UNRESOLVED;
	}

	@Override
	public void setResolution(@NotNull final Resolution resolution) {
		updateContent(m -> m.withResolution(resolution));
	}

	/**
	 * Looked up on every call, so the result tracks the latest document state.
	 */
	private Content content() {
		return _view.state().tree(_nodeKey.linkType())
				.attribute(_nodeKey.nodeId(), _attributeName);
	}

	private void updateContent(final Function<Content, Content> updater) {
		// Rewrites the document, then the tree of this node's type, then this attribute, as nested
		// update functions.
		_view.update(doc -> doc.update(_nodeKey.linkType(),
				tree -> tree.updateAttribute(_nodeKey.nodeId(), _attributeName, updater)));
	}

	@Override
	public boolean equals(final Object o) {
		// Equality and hashing throw, so instances cannot be compared with equals or used as hash
		// keys.
		throw new UnsupportedOperationException();
	}

	@Override
	public int hashCode() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString() {
		// Renders as value plus status and resolution, for example "main (EDIT_LEFT/UNRESOLVED)".
		return String.format("%s (%s/%s)", getValue(), getMergeStatus(), getResolution());
	}
}
