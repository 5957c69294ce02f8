/*
 * Base for toolbar or menu actions that jump the editor to a range chosen by the subclass through
 * findTargetRange. The constructor sets the localized name, the icon and a shortcut made from the
 * key code plus the platform's menu shortcut modifier. findTargetRange is called both to decide
 * enablement and to perform the jump, so it must depend only on the current caret and text tree.
 * The editor takes focus after every invocation, even when no range is found.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

import org.fife.ui.rsyntaxtextarea.DocumentRange;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class AbstractNavigationAction extends AbstractAction implements UpdateableAction
{
	private final TextTreeEditor _editor;

	public AbstractNavigationAction( TextTreeEditor editor,
	                                 @NotNull @PropertyKey( resourceBundle = "l10n.SmartMergeBundle" ) String actionNameKey,
	                                 Icon icon, int shortcutKeyCode )
	{
		_editor = editor;
		String actionName = SmartMergeBundle.message( actionNameKey );
		putValue( NAME, actionName );
		putValue( SHORT_DESCRIPTION, actionName );
		putValue( LARGE_ICON_KEY, icon );
		putValue( ACCELERATOR_KEY, KeyStroke.getKeyStroke( shortcutKeyCode, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() ) );
	}

	@Override
	public final void actionPerformed( ActionEvent e )
	{
		Range range = findTargetRange();
		if( range != null )
		{
			// The range is selected and scrolled into view, then setDot moves the caret to the
			// range start, which collapses the selection.
			RSyntaxUtilities.selectAndPossiblyCenter( _editor, new DocumentRange( range.getStart(), range.getEnd() ), false );
			_editor.getCaret().setDot( range.getStart() );
		}
		_editor.grabFocus();
	}

	protected final TextTree getTextTree()
	{
		return _editor.getDocument().getTextTree();
	}

	protected final int getDot()
	{
		return _editor.getCaret().getDot();
	}

	/**
	 * The mode and source are ignored, so navigation stays available in the linking and moving
	 * modes.
	 */
	@Override
	public final void updateEnabled( ActionModes mode, ModelObject source )
	{
		setEnabled( findTargetRange() != null );
	}

	protected abstract Range findTargetRange();
}
