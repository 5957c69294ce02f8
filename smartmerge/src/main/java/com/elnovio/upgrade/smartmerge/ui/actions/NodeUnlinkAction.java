/*
 * Removes a node's link through the merge document's Merger, which returns the nodes affected. The
 * merge document is then rebuilt from the parent of the node's MERGED counterpart, the merge
 * editor moves to that counterpart, and the editors holding the other affected nodes are notified.
 * Like the link actions, it is offered only for XML-serialized merge types.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

import java.util.Collection;

public class NodeUnlinkAction extends AbstractNodeAction implements MergeTypeAware {
  private final MergeEditors _editors;

  public NodeUnlinkAction(TextTreeEditor editor, MergeEditors editors) {
    super(editor);
    _editors = editors;
    String name = SmartMergeBundle.message("merge.node.unlink");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // Enabled only for linked, non-root nodes, the reverse of NodeLinkStartAction's isLinked test.
    setEnabled(source.getMergeNode().getParent() != null &&
               source.getMergeNode().isLinked());
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    TextTreeDocument document = _editors._merge.getDocument();
    MergeNode node = source.getMergeNode();
    // The link state is checked again at run time; if the node is no longer linked, the method
    // returns false without touching the document.
    if (!node.isLinked()) {
      return false;
    }
    final Merger merger = document.getMerger();
    final Collection<MergeNode> affectedNodes = merger.unlink(node);
    // The MERGED link is read after unlink, and its parent is used as the rebuild root, so the
    // rebuild covers the counterpart and its siblings.
    final MergeNode mergedNode = node.getLink(LinkType.MERGED);
    document.rebuildFromModel(mergedNode.getParent());
    _editors._merge.navigateTo(mergedNode, 0);
    // Affected nodes of MERGED type are skipped because the merge document was just rebuilt. Each
    // other node fires an update only in the editor matching its link type.
    affectedNodes
        .stream()
        .filter(affectedNode -> affectedNode.getLinkType() != LinkType.MERGED)
        .forEach(nodeToNotify -> {
          TextTreeEditor editor = _editors.getEditorByLinkType(nodeToNotify.getLinkType());
          editor.getDocument().fireUpdateEvent(nodeToNotify);
        });
    return true;
  }

  @Override
  public boolean supportsMergeType(final MergeType mergeType) {
    return mergeType.serializer() instanceof XmlSerializer;
  }
}
