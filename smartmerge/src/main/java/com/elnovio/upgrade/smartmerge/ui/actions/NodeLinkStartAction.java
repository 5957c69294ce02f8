/*
 * Starts a node link and holds the static helpers that the cancel and complete actions share. The
 * pending link source is kept in the ApplicationState view only as a MergeNodeKey, and a non-null
 * key is what counts as linking. Performing the action stores the chosen node's key and fires an
 * update in every editor. Completion or cancellation later clears the key via stopLinking. The
 * action is offered only for merge types whose serializer is an XmlSerializer.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeNodeImpl;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;
import com.elnovio.upgrade.smartmerge.structure.storage.ActionCoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeKey;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public class NodeLinkStartAction extends AbstractNodeAction implements MergeTypeAware {
  private final View<ApplicationState> _applicationState;
  private final MergeEditors _editors;

  public NodeLinkStartAction(TextTreeEditor editor,
                             View<ApplicationState> applicationState,
                             MergeEditors editors) {
    super(editor, ActionCoalesceCondition.forStartAction(NodeLinkCompleteAction.class));
    _applicationState = applicationState;
    _editors = editors;
    String name = SmartMergeBundle.message("merge.node.link");
    putValue(NAME, name);
    putValue(SHORT_DESCRIPTION, name);
  }

  public static MergeNode getLinkSource(View<ApplicationState> stateHolder) {
    MergeNodeKey key = stateHolder.state().linkSource();
    // Each call builds a new MergeNodeImpl from the stored key and the merge document view. It
    // returns null when no source is pending.
    return key != null ? new MergeNodeImpl(ApplicationState.mergeDocumentView(stateHolder), key) : null;
  }

  public static boolean isLinking(View<ApplicationState> stateHolder) {
    return stateHolder.state().linkSource() != null;
  }

  public static void stopLinking(View<ApplicationState> stateHolder) {
    setLinkSource(stateHolder, null);
  }

  protected static void setLinkSource(View<ApplicationState> stateHolder, MergeNode value) {
    // Only the node's key goes into the state. A null value stores a null key, which is how
    // stopLinking ends linking.
    stateHolder.update(state -> state.withLinkSource(value != null ? value.key() : null));
  }

  @Override
  public void updateEnabled(ModelObject source) {
    // Enabled for non-root nodes that are not linked yet, and only while no other link is pending,
    // so a second start cannot overwrite the recorded source.
    setEnabled(source.getMergeNode().getParent() != null &&
               !source.getMergeNode().isLinked() &&
               !isLinking(_applicationState));
  }

  @Override
  protected boolean performUndoableAction(ModelObject source) {
    // The link source is stored before the editors are told to update, so their redraw already
    // sees the pending source.
    setLinkSource(_applicationState, source.getMergeNode());
    _editors.getAllEditors().forEach(e -> e.getDocument().fireUpdateEvent(MergeEditors.getRoot(e)));
    return true;
  }

  @Override
  public boolean supportsMergeType(final MergeType mergeType) {
    // Linking is offered only for merge types that serialize as XML; NodeUnlinkAction applies the
    // same test.
    return mergeType.serializer() instanceof XmlSerializer;
  }
}
