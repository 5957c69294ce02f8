/*
 * Runs find-next or find-previous on the editor held in the shared SearchControls, which owns the
 * search toolbar, its input field and the match-case, regex and whole-word toggles. Each search
 * builds a fresh SearchContext from the toggles with mark-all turned on, so every match is
 * highlighted. When nothing is found, a message is shown and the caret moves to the document start
 * (forward) or end (backward), so the next search in that direction wraps around. Switching the
 * controls to another editor first clears the old editor's highlights.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.google.common.base.Strings;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.SearchContext;
import org.fife.ui.rtextarea.SearchEngine;

public abstract class AbstractSearchAction extends AbstractAction
{
	protected final SearchControls _searchControls;
	private boolean _forward;
	private final String _notFoundMessage;

	public AbstractSearchAction( SearchControls searchControls, boolean forward, String notFoundMessage )
	{
		_searchControls = searchControls;
		_forward = forward;
		_notFoundMessage = notFoundMessage;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// The toolbar is shown and focused even when the input is empty, so the shortcut also
		// opens the search bar; only a non-empty text starts a search.
		if( !_searchControls.getEditor().isPresent() )
		{
			return;
		}

		_searchControls.showToolbar();
		String text = _searchControls._searchInputField.getText();
		if( Strings.isNullOrEmpty( text ) )
		{
			return;
		}

		SearchContext context = _searchControls.createSearchContext();

		context.setSearchFor( text );
		context.setSearchForward( _forward );
		boolean found = SearchEngine.find( (JTextArea)_searchControls.getEditor().get(), context ).wasFound();
		if( !found )
		{
			// The dialog's parent is the editor's enclosing JFrame, or null when there is none.
			JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass( JFrame.class, (Component)_searchControls.getEditor().get() );
			JOptionPane.showMessageDialog( frame, _notFoundMessage );

			// wrap search
			if( _forward )
			{
				_searchControls.getEditor().get().getCaret().setDot( 0 );
			}
			else
			{
				_searchControls.getEditor().get().getCaret().setDot( _searchControls.getEditor().get().getText().length() );
			}
		}
	}

	public static class SearchControls
	{
		public final JToolBar _toolBar = new JToolBar();
		public final JTextField _searchInputField = new JTextField();
		public final JCheckBoxMenuItem _caseSensitive = new JCheckBoxMenuItem( SmartMergeBundle.message( "menu.search.caseSensitive" ) );
		public final JCheckBoxMenuItem _regex = new JCheckBoxMenuItem( SmartMergeBundle.message( "menu.search.regex" ) );
		public final JCheckBoxMenuItem _words = new JCheckBoxMenuItem( SmartMergeBundle.message( "menu.search.words" ) );

		private Optional<TextTreeEditor> _editor = Optional.empty();

		public Optional<TextTreeEditor> getEditor()
		{
			return _editor;
		}

		/**
		 * Editors are compared by identity, and empty counts as null, so highlights are cleared
		 * when switching to a different editor or to none, but not when the same editor is set
		 * again.
		 */
		public void setEditor( Optional<TextTreeEditor> editor )
		{
			if( _editor.isPresent() && editor.orElse( null ) != _editor.orElse( null ) )
			{
				clearHighlight();
			}
			_editor = editor;
		}

		/**
		 * Runs a find with a null search string on the editor being replaced; it must happen
		 * before _editor is reassigned.
		 */
		private void clearHighlight()
		{
			SearchContext context = new SearchContext( null );
			SearchEngine.find( _editor.get(), context );
		}

		protected SearchContext createSearchContext()
		{
			SearchContext context = new SearchContext();
			context.setMatchCase( _caseSensitive.isSelected() );
			context.setRegularExpression( _regex.isSelected() );
			context.setWholeWord( _words.isSelected() );
			context.setMarkAll( true );
			return context;
		}

		/**
		 * Revalidating and repainting the parent lets its layout make room for the toolbar or
		 * reclaim the space; both show and hide need the toolbar to already have a parent.
		 */
		public void showToolbar()
		{
			if( !isToolbarVisible() )
			{
				_toolBar.setVisible( true );
				_toolBar.getParent().validate();
				_toolBar.getParent().repaint();
			}
			_searchInputField.grabFocus();
		}

		public void hideToolbar()
		{
			if( isToolbarVisible() )
			{
				_toolBar.setVisible( false );
				_toolBar.getParent().validate();
				_toolBar.getParent().repaint();
			}
		}

		public boolean isToolbarVisible()
		{
			return _toolBar.isVisible();
		}
	}
}
