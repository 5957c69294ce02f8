/*
 * A three-way merge view with base, left and right editors in the top row and the merged editor
 * below it, plus ordering and grouping options. In baseless mode the base editor is left out of
 * the top row, and one change count replaces the left, right and conflict labels. setContentAsync
 * rebuilds the top row and loads the three sources through setContentInternal. It then reports the
 * outcome to the caller's handler. Each statistic and the incomplete check is computed from the
 * merged tree's root in the application state.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.MergeTreeSource;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeStatisticUtil;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class SmartMergePanel extends AbstractSmartMergePanel {
	private final boolean _baseless;
	private final JSplitPane _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private final JSplitPane _topLeftSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JSplitPane _topRightSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private final JLabel _changesLeft = new JLabel();
	private final JLabel _changesRight = new JLabel();
	private final JLabel _conflicts = new JLabel();
	/**
	 * These three labeled editors are built once in setupSplitPanelLayout. updateEditorPanes only
	 * reattaches them to the split panes.
	 */
	private JPanel _baseLabeledEditor;
	private JPanel _leftLabeledEditor;
	private JPanel _rightLabeledEditor;

	public SmartMergePanel(ExternalMergeTool externalMergeTool, MergeType mergeType, boolean baseless, boolean editable, boolean isGroupedByDefault) {
		super(externalMergeTool, mergeType, false, editable);

		_baseless = baseless;

		UIUtil.removeBorder(_splitPane);
		UIUtil.removeBorder(_topLeftSplit);
		UIUtil.removeBorder(_topRightSplit);

		SwingUtilities.invokeLater(() -> {
			_splitPane.setDividerLocation(.5d);
			_topLeftSplit.setDividerLocation(.5d);
			// With a base, this split holds the left-plus-base pair against the right editor. A
			// two-thirds divider therefore gives each of the three editors about a third of the
			// width. Without a base it holds just two editors, so half is used.
			_topRightSplit.setDividerLocation(_baseless ? .5d : (2d / 3));
			// The checkbox state is set later on the event thread. updateGroupingStrategy below
			// applies the initial grouping straight away, before any content loads.
			_grouping.setSelected(isGroupedByDefault);
		});

		add(_splitPane, BorderLayout.CENTER);
		setupSplitPanelLayout();
		createStatisticsPanel();
		updateGroupingStrategy(_mergeType, isGroupedByDefault);
		refreshUI();
		setupEditorListeners();
	}

	private void createStatisticsPanel() {
		if (_baseless) {
			createStatisticsPanel(_changesRight);
		} else {
			createStatisticsPanel(_changesLeft, _conflicts, _changesRight);
		}
	}

	public CompletionStage<?> setContentAsync(MergeTreeSource base, MergeTreeSource left, MergeTreeSource right, Consumer<Throwable> handler) {
		updateEditorPanes();
		// whenComplete hands the handler a null throwable on success and the failure otherwise.
		// The returned stage still carries the original outcome, so callers also see the failure.
		return setContentInternal(base, left, right, _baseless).whenComplete((result, throwable) -> handler.accept(throwable));
	}

	public boolean mergeWasCancelled() {
		// True while the merge editor holds unsaved changes.
		return _merge.isDirty();
	}

	public boolean mergeIsIncomplete() {
		MergeNode mergedTree = mergedTree();
		// Zero unresolved conflicts counts as complete. One or more counts as incomplete.
		return MergeNodeStatisticUtil.getNumberOfUnresolvedConflicts(mergedTree) > 0;
	}

	/**
	 * Runs once during layout and again before every content load. In baseless mode _topLeftSplit
	 * is left out and the right split holds left and right directly. Otherwise _topLeftSplit,
	 * holding left and base, is nested as the left side of the right split.
	 */
	void updateEditorPanes() {
		if (_baseless) {
			_topRightSplit.setResizeWeight(.5d);
			_topRightSplit.setLeftComponent(_leftLabeledEditor);
			_topRightSplit.setRightComponent(_rightLabeledEditor);
		} else {
			_topLeftSplit.setResizeWeight(.5d);
			_topRightSplit.setResizeWeight(2d / 3);
			_topLeftSplit.setLeftComponent(_leftLabeledEditor);
			_topLeftSplit.setRightComponent(_baseLabeledEditor);
			_topRightSplit.setLeftComponent(_topLeftSplit);
			_topRightSplit.setRightComponent(_rightLabeledEditor);
		}
	}

	void setupSplitPanelLayout() {
		// All three editors are built even in baseless mode, where the base editor is never
		// attached.
		_baseLabeledEditor = createLabeledEditor(_baseLabel, _baseScroll, _searchControls.get(_baseScroll.getTextArea())._toolBar);
		_leftLabeledEditor = createLabeledEditor(_leftLabel, _leftScroll, _searchControls.get(_leftScroll.getTextArea())._toolBar);
		_rightLabeledEditor = createLabeledEditor(_rightLabel, _rightScroll, _searchControls.get(_rightScroll.getTextArea())._toolBar);

		_splitPane.setResizeWeight(.5d);
		updateEditorPanes();
		// Added first, so the top row becomes the upper half of the vertical split and the merge
		// area the lower half.
		_splitPane.add(_topRightSplit);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(_searchControls.get(_mergeScroll.getTextArea())._toolBar, BorderLayout.NORTH);
		bottomPanel.add(_mergeScroll, BorderLayout.CENTER);

		JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		optionsPanel.add(_ordering);
		optionsPanel.add(_grouping);
		bottomPanel.add(optionsPanel, BorderLayout.SOUTH);

		_splitPane.add(bottomPanel);
	}

	@Override
	protected void updateStatisticsPanel() {
		MergeNode mergedTree = mergedTree();
		if (_baseless) {
			_changesRight.setText(SmartMergeBundle.message("toolbar.allChanges", MergeNodeStatisticUtil.getNumberOfChangesMadeByLeft(mergedTree)));
		} else {
			_changesLeft.setText(SmartMergeBundle.message("toolbar.leftChanges", MergeNodeStatisticUtil.getNumberOfChangesMadeByLeft(mergedTree)));
			_changesRight.setText(SmartMergeBundle.message("toolbar.rightChanges", MergeNodeStatisticUtil.getNumberOfChangesMadeByRight(mergedTree)));
			// The conflicts label gets the resolved count and the total count, for example 3 and 5
			// when three of five conflicts are resolved.
			_conflicts.setText(SmartMergeBundle.message("toolbar.conflicts", MergeNodeStatisticUtil.getNumberOfResolvedConflicts(mergedTree),
					MergeNodeStatisticUtil.getNumberOfConflicts(mergedTree)));
		}
	}

	@NotNull
	private MergeNode mergedTree() {
		return getApplicationState().root(LinkType.MERGED);
	}
}
