/*
 * A concrete merge window that adds a main menu built from the panel's editors and application
 * state and enables fullscreen. It also adds a File menu with two save actions, but only when the
 * merge editor is editable. Its title prefix is the merge document's absolute path when one is
 * known, and an untitled message otherwise.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.ui.actions.Actions;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;
import com.elnovio.upgrade.smartmerge.ui.actions.SaveFileAction;

import java.nio.file.Path;
import java.util.Optional;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

public final class SmartMergeFrame extends SmartMergeFrameBase {
	public SmartMergeFrame(AbstractSmartMergePanel mergePanel, ExternalMergeTool externalMergeTool, MergeType mergeType, Optional<Path> defaultDestination) {
		super(mergePanel, mergeType, defaultDestination);

		final MergeEditors editors = _mergePanel.getMergeEditors();
		JMenuBar mainMenu = Actions.createMainMenu(editors, mergeType, externalMergeTool, mergePanel.getApplicationState());
		setJMenuBar(mainMenu);

		AppleUtil.enableFullscreen(this);

		if (editors.getMergeEditor().isEditable()) {
			JMenu fileMenu = new JMenu(SmartMergeBundle.message("menu.file"));
			fileMenu.add(new SaveFileAction(editors.getMergeEditor(), false));
			fileMenu.add(new SaveFileAction(editors.getMergeEditor(), true));
			// Index 0 places the File menu before every entry of the main menu.
			getJMenuBar().add(fileMenu, 0);
		}
	}

	@Override
	protected String getTitlePrefix() {
		// This client property is set by the base constructor from the default destination and
		// later by saves. It stays null until a path is known.
		Path mergeDocument = (Path) _mergePanel.getMergeEditor().getClientProperty("TextEditorPane.fileFullPath");
		if (mergeDocument != null) {
			return mergeDocument.toAbsolutePath().toString();
		} else {
			return SmartMergeBundle.message("frame.title.untitled");
		}
	}
}
