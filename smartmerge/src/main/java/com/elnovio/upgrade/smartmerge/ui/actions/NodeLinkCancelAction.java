/*
 * Cancels a pending node link: the action is enabled only while a link source is recorded in the
 * shared application state, and performing it clears that source through
 * NodeLinkStartAction.stopLinking, then fires an update from each merge editor's root.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public class NodeLinkCancelAction extends AbstractNodeAction {
  private final View<ApplicationState> _applicationState;
  private final MergeEditors _editors;

  public NodeLinkCancelAction(TextTreeEditor editor,
                              View<ApplicationState> applicationState,
                              MergeEditors editors) {
    // The coalesce condition is built with NodeLinkCompleteAction's class, the same class the
    // start action uses, so the cancel step is tied to the link-completion action.
    super(editor, ActionCoalesceCondition.forCancelAction(NodeLinkCompleteAction.class));
    _applicationState = applicationState;
    _editors = editors;
    String name = SmartMergeBundle.message("merge.node.cancelLinking");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  @Override
  public void updateEnabled(ActionModes mode, ModelObject source) {
    // The mode is ignored here; enablement depends only on whether a link source is pending.
    updateEnabled(source);
  }

  @Override
  public void updateEnabled(ModelObject source) {
    setEnabled(NodeLinkStartAction.isLinking(_applicationState));
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    NodeLinkStartAction.stopLinking(_applicationState);
    // Every editor is refreshed, not just this one, because the pending link state is shared by
    // all of them.
    _editors.getAllEditors().forEach(e -> e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e)));
    return true;
  }
}
