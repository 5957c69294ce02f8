/*
 * Finishes a node link begun by NodeLinkStartAction. In LINKING_NODES mode it is enabled when a
 * link source is pending, the clicked node has a MERGED counterpart, and Merger.canLink accepts
 * pairing that counterpart with the source. Performing it links the two through the merge
 * document's Merger, rebuilds the merge document, moves the merge editor to the linked node,
 * clears the pending source and fires an update in every editor.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public class NodeLinkCompleteAction extends AbstractNodeAction {
  private final View<ApplicationState> _applicationState;
  private final MergeEditors _editors;

  public NodeLinkCompleteAction(TextTreeEditor editor,
                                View<ApplicationState> applicationState,
                                MergeEditors editors) {
    super(editor, ActionCoalesceCondition.forAction(NodeLinkCompleteAction.class));
    _applicationState = applicationState;
    _editors = editors;
    String name = SmartMergeBundle.message("merge.node.linkTo");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  @Override
  public void updateEnabled(ActionModes mode, ModelObject source) {
    // Only the LINKING_NODES mode lets the check below decide; every other mode disables the
    // action.
    if (mode == ActionModes.LINKING_NODES) {
      updateEnabled(source);
    }
    else {
      setEnabled(false);
    }
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // The null check on the MERGED link must come before canLink, because the && chain stops at
    // the first false and so canLink is never handed a missing node.
    setEnabled(NodeLinkStartAction.isLinking(_applicationState) &&
               source.getMergeNode().getLink(LinkType.MERGED) != null &&
               Merger.canLink(source.getMergeNode().getLink(LinkType.MERGED), NodeLinkStartAction.getLinkSource(_applicationState)));
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The link is made on the clicked node's MERGED counterpart, not on the node itself, and the
    // source is rebuilt from its stored key.
    linkNode(source.getMergeNode().getLink(LinkType.MERGED),
             NodeLinkStartAction.getLinkSource(_applicationState)
            );
    return true;
  }

  private void linkNode(final MergeNode mergeNode, final MergeNode srcNode) {
    TextTreeDocument document = _editors._merge.getDocument();
    final Merger merger = document.getMerger();
    merger.link(mergeNode, srcNode);
    // The rebuild starts from the text tree's root source rather than around mergeNode, so the
    // whole merge text reflects the new link before navigation.
    document.rebuildFromModel(document.getTextTree().getRootSource());
    _editors._merge.navigateTo(mergeNode, 0);
    // Linking state is cleared only after the rebuild and navigation, and the final update then
    // lets every editor redraw with no source pending.
    NodeLinkStartAction.stopLinking(_applicationState);
    _editors.getAllEditors().forEach(e -> e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e)));
  }
}
