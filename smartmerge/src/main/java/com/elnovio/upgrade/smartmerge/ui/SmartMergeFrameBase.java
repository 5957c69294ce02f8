/*
 * A base window that hosts a merge panel under a fixed toolbar and keeps the window title in step
 * with the merge editor's file path and dirty flag. Subclasses supply only the title prefix. The
 * constructor wires listeners and lays out the content. initializeAndMakeVisible must be called
 * afterwards to size, title and show the window. Closing is handled entirely by a
 * CloseWindowAdapter bound to the merge editor.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.ui.actions.SaveFileAction;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public abstract class SmartMergeFrameBase extends JFrame {
	protected final JToolBar _toolbar = new JToolBar();
	protected final MergeType _mergeType;
	protected final AbstractSmartMergePanel _mergePanel;

	public SmartMergeFrameBase(final AbstractSmartMergePanel mergePanel, MergeType mergeType, Optional<Path> defaultDestination) {
		_mergePanel = mergePanel;
		_mergeType = mergeType;

		setMinimumSize(new Dimension(600, 400));

		PersistingTextTreeEditor mergeEditor = _mergePanel.getMergeEditor();

		// Because the default close does nothing, the CloseWindowAdapter registered next is the
		// only thing that decides whether the window closes.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new CloseWindowAdapter(this, mergeEditor));
		if (defaultDestination.isPresent()) {
			// This key is the one getTitlePrefix and the listener below read. Any value stored
			// under it must be a non-null Path, because the listener casts and dereferences it.
			mergeEditor.putClientProperty("TextEditorPane.fileFullPath", defaultDestination.get());
			AppleUtil.setDocumentFile(getRootPane(), defaultDestination.get().toFile());
		}
		mergeEditor.addPropertyChangeListener("TextEditorPane.fileFullPath", evt -> {
			updateTitle();
			AppleUtil.setDocumentFile(getRootPane(), ((Path) evt.getNewValue()).toFile());
		});

		_toolbar.setFloatable(false);

		// Stack the toolbar and separator on top of each other
		JPanel toolbarPanel = new JPanel();
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));
		toolbarPanel.add(_toolbar);
		toolbarPanel.add(new JSeparator());

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(toolbarPanel, BorderLayout.PAGE_START);
		contentPane.add(_mergePanel, BorderLayout.CENTER);

		setupToolbar();
	}

	private void setupToolbar() {
		// Toolbar order is the Save button, a separator, and then the panel's own actions.
		UIUtil.setupToolbarButton(_toolbar.add(new SaveFileAction(_mergePanel.getMergeEditor())));
		_toolbar.addSeparator();
		_mergePanel.getToolbarActions().forEach(a -> UIUtil.addToolbarAction(_toolbar, a));

		// The glue takes up the spare width, which pushes the status panel to the right end of the
		// toolbar.
		_toolbar.add(Box.createHorizontalGlue());
		_toolbar.add(_mergePanel.getStatusPanel());
	}

	public void initializeAndMakeVisible() {
		setIconImage(SmartMergeIcons.DOCK_IMAGE);

		// Default to 75% of the screen width and height
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// On a 1920×1080 screen this gives 1440×810, which becomes the restored size once the
		// window is maximized below.
		d = new Dimension((int) (d.width * .75d), (int) (d.height * .75d));
		this.setPreferredSize(d);
		this.setSize(d);

		// Position in the center of the main screen but maximize
		this.setLocationRelativeTo(null);
		// OR-ing in MAXIMIZED_BOTH keeps any state bits already set while adding maximization.
		this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);

		_mergePanel.getMergeEditor().addPropertyChangeListener("TextEditorPane.dirty", evt -> {
			AppleUtil.setModified(getRootPane(), Boolean.TRUE.equals(evt.getNewValue()));
			updateTitle();
		});

		// Sets the first title, since neither listener has fired yet.
		updateTitle();

		pack();

		_mergePanel.getMergeEditor().grabFocus();

		setVisible(true);
	}

	protected abstract String getTitlePrefix();

	protected final void updateTitle() {
		String title = getTitlePrefix();
		// Builds titles shaped like "<prefix>* [<merge type>]", where the asterisk appears only
		// while the merge editor has unsaved changes.
		if (_mergePanel.getMergeEditor().isDirty()) {
			title += "*";
		}
		title += " [" + _mergeType + "]";
		setTitle(title);
	}
}
