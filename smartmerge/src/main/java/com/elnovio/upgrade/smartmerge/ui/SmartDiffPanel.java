/*
 * A two-way diff view that puts the left and right editors side by side above the merged editor,
 * adds a swap-sides toolbar action, and shows one change count. setContentAsync remembers both
 * sources and loads them through the superclass's setContentInternal. swapSides then reloads those
 * stored sources in reverse order. After the reload, swapSides moves the caret of whichever editor
 * was highlighted onto the editor that now shows the same text. The statistics label counts the
 * left-made changes in the merged tree.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.MergeTreeSource;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeStatisticUtil;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.ui.actions.SwapDiffSides;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CompletionStage;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class SmartDiffPanel extends AbstractSmartMergePanel {
	private final JSplitPane _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final JSplitPane _topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JLabel _changes = new JLabel();

	public SmartDiffPanel(ExternalMergeTool externalMergeTool, MergeType mergeType) {
		super(externalMergeTool, mergeType, true, false);

		UIUtil.removeBorder(_splitPane);
		UIUtil.removeBorder(_topSplit);

		//noinspection Convert2Lambda
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				_splitPane.setDividerLocation(.5d);
				_topSplit.setDividerLocation(.5d);
				_splitPane.setDividerLocation(.5d);
			}
		});

		add(_splitPane, BorderLayout.CENTER);
		setupSplitPanelLayout();
		createStatisticsPanel(_changes);
		refreshUI();
		setupEditorListeners();
	}

	@Override
	protected List<Action> createToolbarActions() {
		List<Action> actions = super.createToolbarActions();
		actions.add(new SwapDiffSides(this));
		return actions;
	}

	void setupSplitPanelLayout() {
		_topSplit.setResizeWeight(0.5d);
		_splitPane.setResizeWeight(0.5d);

		// Each editor's search toolbar is looked up by that editor's text area, so the superclass
		// must have filled _searchControls for the left, right and merge editors before this runs.
		_topSplit.add(createLabeledEditor(_leftLabel, _leftScroll, _searchControls.get(_leftScroll.getTextArea())._toolBar));
		_topSplit.add(createLabeledEditor(_rightLabel, _rightScroll, _searchControls.get(_rightScroll.getTextArea())._toolBar));
		_splitPane.add(_topSplit);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(_searchControls.get(_mergeScroll.getTextArea())._toolBar, BorderLayout.NORTH);
		bottomPanel.add(_mergeScroll, BorderLayout.CENTER);
		bottomPanel.add(_ordering, BorderLayout.SOUTH);
		_splitPane.add(bottomPanel);
	}

	/**
	 * Kept only so swapSides can pass the same two sources back in reverse order.
	 */
	private MergeTreeSource _leftSource, _rightSource;

	public CompletionStage<?> setContentAsync(MergeTreeSource left, MergeTreeSource right) {
		_leftSource = left;
		_rightSource = right;
		// The right source is passed in both the first and third positions, and the left source in
		// the second. The false flag is the same fourth argument that SmartMergePanel fills with
		// its baseless setting.
		return setContentInternal(right, left, right, false);
	}

	public void swapSides() {
		// Remember which side was highlighted so its caret can be restored on the other side after the swap
		final boolean leftHighlighted = NodeHighlightingListener.isEditorHighlighted(_left);
		final boolean rightHighlighted = NodeHighlightingListener.isEditorHighlighted(_right);

		final int prevLeftCaretDot = _left.getCaret().getDot();
		final int prevRightCaretDot = _right.getCaret().getDot();

		// The caret is restored only after loading completes, and it is posted to the event thread
		// because the stage may complete elsewhere. For example, if the left editor was
		// highlighted with its caret at offset 120, that text now sits in the right editor, so the
		// right caret is set to 120.
		setContentAsync(_rightSource, _leftSource).thenRun(() -> SwingUtilities.invokeLater(() -> {
			if (leftHighlighted) {
				_right.getCaret().setDot(prevLeftCaretDot);
			} else if (rightHighlighted) {
				_left.getCaret().setDot(prevRightCaretDot);
			}
		}));
	}

	@Override
	protected void updateStatisticsPanel() {
		MergeNode mergedTree = getApplicationState().root(LinkType.MERGED);
		_changes.setText(SmartMergeBundle.message("toolbar.allChanges", MergeNodeStatisticUtil.getNumberOfChangesMadeByLeft(mergedTree)));
	}
}
