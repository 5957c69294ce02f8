/*
 * Base for actions that move a merge node among its siblings by a fixed step, such as -1 or +1.
 * The move adopts the node at its index plus the step, rebuilds the parent's text and restores the
 * caret offset inside the moved feature.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;

public abstract class AbstractMoveNodeAction extends AbstractNodeAction
{
	private final int _step;

	public AbstractMoveNodeAction( TextTreeEditor editor, String name, int step )
	{
		super( editor );
		_step = step;
		putValue( NAME, name );
		putValue( SHORT_DESCRIPTION, name );
	}

	/**
	 * With three children and step +1, the last child gives newIndex 3, which is not below the
	 * size, so the action is disabled; a root node has no parent and is always disabled, as is
	 * every node while MergeEditors.hasComparator is true for the editor.
	 */
	@Override
	public void updateEnabled( ModelObject source )
	{
		MergeNode node = source.getMergeNode();
		MergeNode parent = node.getParent();
		int newIndex = parent != null ? parent.getChildren().indexOf( node ) + _step : -1;
		setEnabled( !MergeEditors.hasComparator( _editor ) && parent != null && newIndex >= 0 && newIndex < parent.getChildren().size() );
	}

	@Override
	protected boolean performUndoableAction( ModelObject source )
	{
		int delta = _editor.deltaInsideFeature( source );
		MergeNode node = source.getMergeNode();
		MergeNode parent = node.getParent();
		int pos = parent.getChildren().indexOf( node );
		parent.adoptNode( pos + _step, node );
		TextTreeDocument document = _editor.getDocument();
		document.rebuildFromModel( parent );
		_editor.navigateTo( source, delta );
		return true;
	}
}
