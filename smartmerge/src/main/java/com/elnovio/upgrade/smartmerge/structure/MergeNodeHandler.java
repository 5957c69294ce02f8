/*
 * Builds an immutable MergeNodeTree from SAX callbacks, replacing the held tree after each update.
 * A stack tracks open elements: startDocument pushes the root, startElement creates a child under
 * the stack top and pushes it, characters collects text on the top, and endElement pops it and
 * stores the trimmed text as "#text". A comment either becomes a "#comment" leaf or, when comment
 * parsing is on and an element is open, is reparsed as XML and grafted in as COMMENTED nodes.
 * startDocument must run before any element, and getTree is read after parsing.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.google.common.base.Preconditions;
import com.google.common.xml.XmlEscapers;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;
import com.elnovio.upgrade.smartmerge.structure.storage.Result;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public class MergeNodeHandler extends DefaultHandler2 {
	/**
	 * When true, comments inside elements are tried as XML fragments of commented-out nodes.
	 */
	private final boolean _parseComments;
	/**
	 * When true, element text is stored without XML content escaping.
	 */
	private final boolean _useCDATA;

	/**
	 * Top is the element currently open; the bottom entry is the root.
	 */
	private final Deque<NodeDetails> _nodeDetailsStack = new ArrayDeque<>();
	private MergeNodeTree _tree = new MergeNodeTree();

	public MergeNodeHandler(final boolean parseComments, final boolean useCDATA) {
		// Labels the root "#root", which parseCommentedOutNodes checks on the nested parse result.
		_tree = _tree.updateNode(_tree.rootId(), c -> c.withValue("#root"));
		_parseComments = parseComments;
		_useCDATA = useCDATA;
	}

	@Override
	public void startDocument() {
		_nodeDetailsStack.push(new NodeDetails(_tree.rootId()));
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) {
		final int nodeId = createChild();

		// The qualified element name goes in "#self"; attribute values are XML-attribute-escaped
		// before storage.
		_tree = _tree.updateAttribute(nodeId, "#self", qName);
		for (int i = 0; i < attributes.getLength(); ++i) {
			final String attributeName = attributes.getQName(i);
			final String value = attributes.getValue(i);
			_tree = _tree.updateAttribute(nodeId, attributeName,
					XmlEscapers.xmlAttributeEscaper().escape(value));
		}
		_nodeDetailsStack.push(new NodeDetails(nodeId));
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		Preconditions.checkState(!_nodeDetailsStack.isEmpty());
		final NodeDetails nodeDetails = _nodeDetailsStack.pop();
		// Joins all text chunks gathered for this element, including whitespace between children,
		// then trims; whitespace-only text adds no "#text" attribute.
		String text = nodeDetails.text.toString().trim();
		if(!_useCDATA) {
			text = XmlEscapers.xmlContentEscaper().escape(text);
		}
		if(!text.isEmpty()) {
			_tree = _tree.updateAttribute(nodeDetails.nodeId, "#text", text);
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		// SAX may split one text run over several calls, so chunks are appended to the open
		// element and stored only at endElement.
		currentNodeDetails().text.append(ch, start, length);
	}

	@Override
	public void comment(final char[] ch, final int start, final int length) {
		final String commentBody = new String(ch, start, length).trim();
		// Whitespace-only comments are dropped entirely.
		if(commentBody.isEmpty()) {
			return;
		}

		// A size of one means only the root is open, so comments outside the document element
		// always become plain comment nodes.
		if (_parseComments && _nodeDetailsStack.size() > 1 &&
				parseCommentedOutNodes(commentBody)) {
			return;
		}

		// The comment text becomes the "#self" value, and an empty "#comment" attribute marks the
		// node, which isComment tests.
		final int nodeId = createChild();
		_tree = _tree.updateAttribute(nodeId, "#self", commentBody);
		_tree = _tree.updateAttribute(nodeId, "#comment", "");
	}

	public MergeNodeTree getTree() {
		return _tree;
	}

	/////////////////////////////////////////////////////////////////////////////
	// private implementation
	/////////////////////////////////////////////////////////////////////////////

	private boolean parseCommentedOutNodes(final String commentBody) {
		// try to parse sequence of <nodes> as a subtree of <comment> node
		MergeNodeTree commentedOut;
		try {
			// Wraps the body in a synthetic element so that several sibling nodes parse as one
			// document; the nested parse uses the same flags, so comments nested in the comment
			// are handled the same way.
			commentedOut = XmlMergeNodeParser
					.parse(_parseComments, _useCDATA,
							MergeSource.textMergeSource(
									"<_COMMENTED_OUT_>" + commentBody + "</_COMMENTED_OUT_>", null));
		} catch(Exception e) {
			// Any parse failure means the body is not XML, and the caller falls back to a plain
			// comment node.
			return false;
		}

		final List<Integer> topLevelIds = commentedOut.children(commentedOut.rootId());
		Preconditions.checkState(!topLevelIds.isEmpty());
		Preconditions.checkState("#root".equals(commentedOut.self(commentedOut.rootId()).value()));
		// The first root child is the synthetic wrapper; its children are the commented-out nodes.
		final int topLevelElementId = topLevelIds.get(0);

		final List<Integer> commentedNodesIds = commentedOut.children(topLevelElementId);
		if(commentedNodesIds.isEmpty()) {
			// A text-only comment such as "<!-- hello -->" parses to a wrapper with no child
			// elements, so it also falls back to a plain comment.
			return false;
		}

		// mark them as commented out by default
		for (final Integer child : commentedNodesIds) {
			// Only the direct children are marked COMMENTED; their descendants keep their own
			// resolution and are found through isInCommentedChain.
			commentedOut = commentedOut.updateAttribute(child, "#self",
					m -> m.withResolution(Resolution.COMMENTED));
		}

		// copy nodes to tree
		_tree = insertIntoTree(_tree,
				_nodeDetailsStack.peek().nodeId, commentedOut, topLevelElementId);
		return true; //parsed
	}

	/**
	 * Deep-copies the children of sourceParentId, but not that node itself, under targetParentId,
	 * giving each copy a fresh target id. Called with the wrapper id, it grafts the commented
	 * nodes straight under the element that held the comment.
	 */
	private MergeNodeTree insertIntoTree(
			MergeNodeTree targetTree, final int targetParentId,
			final MergeNodeTree sourceTree, final int sourceParentId) {

		// copy recursively
		for(final int sourceNodeId : sourceTree.children(sourceParentId)) {
			final Result<Integer> res = targetTree.createChild(targetParentId);
			targetTree = res.tree();
			final int insertedId = res.value();
			// Replaces the new node's content with the source node's content, so the COMMENTED
			// resolution and all attributes carry over.
			targetTree = targetTree.updateNodeContent(insertedId,
					m -> sourceTree.content(sourceNodeId));
			targetTree = insertIntoTree(targetTree, insertedId, sourceTree, sourceNodeId);
		}

		return targetTree;
	}
	private NodeDetails currentNodeDetails() {
		Preconditions.checkState(!_nodeDetailsStack.isEmpty());
		return _nodeDetailsStack.peek();
	}

	private int createChild() {
		final NodeDetails parentDetails = _nodeDetailsStack.peek();
		// New nodes go under the stack top: the open element, or the root before any element
		// opens.
		final Result<Integer> res = _tree.createChild(parentDetails.nodeId);
		_tree = res.tree();
		return res.value();
	}

	/**
	 * Pairs a tree node id with the text gathered for it while its element is open.
	 */
	private static class NodeDetails {
		private final int nodeId;
		private final StringBuilder text;

		public NodeDetails(final int nodeId) {
			this.nodeId = nodeId;
			this.text = new StringBuilder();
		}
	}
}
