/*
 * Loads every icon and the dock image once, when the class is first initialized, and shares them
 * as constants. The dock image is read from the classpath through Guava's Resources, which throws
 * if the file is missing, so a missing file fails class initialization. The named icons come from
 * UIUtil.loadIcon. The gutter dimensions are taken from the linked icon, so gutter code sizes
 * itself to that image.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.google.common.io.Resources;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.Icon;

public final class SmartMergeIcons {
	/**
	 * The leading slash resolves the path from the classpath root rather than relative to this
	 * class's package.
	 */
	public static final Image DOCK_IMAGE = Toolkit.getDefaultToolkit().getImage(Resources.getResource(SmartMergeIcons.class, "/icons/dock.png"));

	public static final Icon QUESTION_ICON = UIUtil.loadIcon("question");
	public static final Icon LINKED_ICON = UIUtil.loadIcon("linked");
	public static final Icon UNLINKED_ICON = UIUtil.loadIcon("unlinked");
	public static final Icon LINK_TO_ICON = UIUtil.loadIcon("linkTo");
	public static final Icon SAVE_ICON = UIUtil.loadIcon("save");
	public static final Icon NEXT_CONFLICT_ICON = UIUtil.loadIcon("nextConflict");
	public static final Icon PREV_CONFLICT_ICON = UIUtil.loadIcon("prevConflict");
	public static final Icon NEXT_CHANGE_ICON = UIUtil.loadIcon("nextChange");
	public static final Icon PREV_CHANGE_ICON = UIUtil.loadIcon("prevChange");
	public static final Icon MOVE_DOWN_ICON = UIUtil.loadIcon("moveDown");
	public static final Icon MOVE_UP_ICON = UIUtil.loadIcon("moveUp");
	public static final Icon SYNCHRONIZE_SCROLLING = UIUtil.loadIcon("synchronizeScrolling");
	public static final Icon UNDO_ICON = UIUtil.loadIcon("undo");
	public static final Icon REDO_ICON = UIUtil.loadIcon("redo");
	public static final Icon ADDED_ICON = UIUtil.loadIcon("added");
	public static final Icon DELETED_ICON = UIUtil.loadIcon("deleted");
	public static final Icon RESOLVED_OVERLAY = UIUtil.loadIcon("resolvedOverlay");
	public static final Icon EDITED_ICON = UIUtil.loadIcon("edited");
	public static final Icon COMMENT_ICON = UIUtil.loadIcon("comment");
	public static final Icon CUT_NODE = UIUtil.loadIcon("editCut");
	public static final Icon DELETE_NODE_ICON = UIUtil.loadIcon("delete-node");
	public static final Icon COMMENT_NODE_ICON = UIUtil.loadIcon("comment-node");
	public static final Icon KEEP_NODE_ICON = UIUtil.loadIcon("keep-node");
	public static final Icon SEARCH_NEXT_ICON = UIUtil.loadIcon("search-next");
	public static final Icon SEARCH_PREV_ICON = UIUtil.loadIcon("search-prev");
	public static final Icon SEARCH_CANCEL = UIUtil.loadIcon("cancel");
	public static final Icon SEARCH_OPTIONS = UIUtil.loadIcon("cog");
	public static final Icon SWAP_SIDES = UIUtil.loadIcon("swap-sides");

	/**
	 * Static fields initialize in textual order, so these two must stay below LINKED_ICON. Above
	 * it, they would read a field that is still null.
	 */
	public static final int GUTTER_ICON_HEIGHT = LINKED_ICON.getIconHeight();
	public static final int GUTTER_ICON_WIDTH = LINKED_ICON.getIconWidth();

	/**
	 * A constants holder that can't be instantiated.
	 */
	private SmartMergeIcons() {
	}
}
