/*
 * Base for actions on the model object under the caret, run as undoable steps on the editor's
 * document. actionPerformed finds the range at the caret position and hands it to
 * actionPerformedAt, which wraps the work in executeUndoableAction with this action's coalesce
 * condition, NEVER unless one is given. Subclasses override one of the two performUndoableAction
 * variants. The default returns false, reporting no change to the undo stack.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class AbstractNodeAction extends AbstractAction implements UpdateableAction
{
	protected final TextTreeEditor _editor;
	private final CoalesceCondition _coalesceCondition;

	public AbstractNodeAction( TextTreeEditor editor )
	{
		this( editor, CoalesceCondition.NEVER );
	}

	public AbstractNodeAction( TextTreeEditor editor, CoalesceCondition coalesceCondition )
	{
		_editor = editor;
		_coalesceCondition = coalesceCondition;
	}

	@Override
	public final void actionPerformed( ActionEvent evt )
	{
		// If no range lies at the caret, the action does nothing and no undoable step is recorded.
		int pos = _editor.getCaretPosition();
		Range range = PopupUtil.getRangeAt( _editor, pos );
		if( range != null )
		{
			actionPerformedAt( range, pos );
		}
	}

	public final void actionPerformedAt( Range range, int pos )
	{
		_editor.getDocument().executeUndoableAction( _coalesceCondition, () -> performUndoableAction( range, pos ) );
	}

	public static Mergeable getTargetContent( ModelObject source )
	{
		return source.getTargetContent();
	}

	/**
	 * Subclass enablement runs only in DEFAULT mode; during node linking or element moving every
	 * node action is disabled.
	 */
	@Override
	public void updateEnabled( ActionModes mode, ModelObject source )
	{
		if( mode == ActionModes.DEFAULT )
		{
			updateEnabled( source );
		}
		else
		{
			setEnabled( false );
		}
	}

	protected abstract void updateEnabled( ModelObject source );

	/**
	 * @param range containing the source reflection
	 * @param position
	 * @return true if the Undo stack has been changed by this action
	 */
	protected boolean performUndoableAction( Range range, int position )
	{
		// The range's source must be a ModelObject, or the cast throws.
		return performUndoableAction( (ModelObject)range.getSource() );
	}

	protected boolean performUndoableAction( ModelObject source )
	{
		return false;
	}
}
