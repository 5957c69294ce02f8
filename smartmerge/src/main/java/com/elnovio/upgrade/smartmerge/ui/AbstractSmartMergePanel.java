/*
 * Builds a Swing panel with four text-tree editors (base, left, right and merged) that share one
 * application state database, one undo history and one undo manager. setContentInternal runs the
 * three-way merge on a SwingWorker off the event thread. The worker's done() puts the resulting
 * state into the database, resets undo history and calls refreshUI, which rebuilds every editor's
 * document from the state's roots and records the first undo point. Action enablement is
 * recomputed from the node under the merged editor's caret when a caret moves (once
 * setupEditorListeners is called) or a popup opens. Statistics are recomputed only when the state
 * object changes. Subclasses supply updateStatisticsPanel and lay out the editors with
 * createLabeledEditor and createStatisticsPanel.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.google.common.collect.Iterables;
import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.MergeTreeSource;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.editor.TextTreeDocument;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.Inserters;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.Merger;
import com.elnovio.upgrade.smartmerge.merge.SmartMerge;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.state.MergeUndoManager;
import com.elnovio.upgrade.smartmerge.state.UndoHistoryManager;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.CoalesceCondition;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;
import com.elnovio.upgrade.smartmerge.ui.actions.AbstractSearchAction;
import com.elnovio.upgrade.smartmerge.ui.actions.ActionModes;
import com.elnovio.upgrade.smartmerge.ui.actions.Actions;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;
import com.elnovio.upgrade.smartmerge.ui.actions.PopupUtil;
import com.elnovio.upgrade.smartmerge.ui.actions.UpdateableAction;
import com.elnovio.upgrade.smartmerge.ui.presentation.CachingPresentationProvider;
import com.elnovio.upgrade.smartmerge.ui.presentation.LinkingNodePresentationProvider;
import com.elnovio.upgrade.smartmerge.ui.presentation.MoveSelectedElementPresentationProvider;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.undo.UndoManager;

import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.fife.ui.rtextarea.RUndoManager;
import org.jetbrains.annotations.NotNull;

public abstract class AbstractSmartMergePanel extends JPanel {

	protected static final double HALF = 1.0 / 2.0;

	protected static final double TWO_THIRDS = 2.0 / 3.0;

	/**
	 * Single state store read by the undo history, the insertion-point listener, the presentation
	 * providers and the context actions; the constructor seeds it with an empty MergeDocument
	 * state so it holds a state before any merge finishes.
	 */
	private final ApplicationStateDatabase _applicationState = new ApplicationStateDatabase();

	/**
	 * Pairs each state snapshot with a ViewState from captureViewState, so undo can restore carets
	 * and scroll positions; that method reads _mergeEditors, which is assigned in the constructor,
	 * so snapshots must not be taken earlier.
	 */
	private final UndoHistoryManager<ApplicationState, ViewState> _undoHistory = new UndoHistoryManager<>(
			_applicationState,

			this::captureViewState);

	/**
	 * Declared before the editor fields because each editor's createUndoManager returns it, and
	 * field initializers run in declaration order; all four editors therefore share one undo
	 * stack.
	 */
	private final MergeUndoManager _mergeUndoManager = new MergeUndoManager(
			this);

	protected final MergeType _mergeType;

	private final NodeHighlightingListener _syncListener =
			new NodeHighlightingListener();

	/**
	 * Built through overridable factory methods during field initialization, before the
	 * constructor body and any subclass constructor run.
	 */
	protected final TextTreeEditor _left = newMergeSourceTextTreeEditor();

	protected final TextTreeEditor _base = newMergeSourceTextTreeEditor();

	protected final TextTreeEditor _right = newMergeSourceTextTreeEditor();

	protected final PersistingTextTreeEditor _merge;

	protected final RTextScrollPane _leftScroll = newRTextScrollPane(_left);

	protected final RTextScrollPane _baseScroll = newRTextScrollPane(_base);

	protected final RTextScrollPane _rightScroll = newRTextScrollPane(_right);

	protected final RTextScrollPane _mergeScroll;

	protected final JLabel _baseLabel = new JLabel();

	protected final JLabel _leftLabel = new JLabel();

	protected final JLabel _rightLabel = new JLabel();

	private final JComponent _statusPanel = new JPanel();

	private final List<Action> _toolbarActions;

	protected final JCheckBox _ordering = new JCheckBox();

	protected final JCheckBox _grouping = new JCheckBox();

	protected final Map<RTextArea, AbstractSearchAction.SearchControls> _searchControls;

	protected final JProgressBar _progressBar = new JProgressBar();

	protected final JPanel _progressBarPanel = new JPanel();

	/**
	 * Default ordering of the current merge type, reloaded by refreshUI; when it is null the
	 * ordering checkbox stays hidden.
	 */
	private Comparator<MergeNode> _comparator;

	/**
	 * True while refreshUI swaps editor documents, so updateActionsState returns early instead of
	 * reading documents that are only partly replaced.
	 */
	private boolean _rebuilding;

	/**
	 * Last state for which statistics were computed; updateActionsState compares it by identity to
	 * skip recomputation.
	 */
	private ApplicationState _lastStatUpdateState;

	/**
	 * Latest merge worker, kept after it finishes because remergeWithUpdatedGrouping reuses its
	 * sources; null until setContentInternal is first called.
	 */
	private ContentMergeWorker _worker;

	private static final int CONFLICTS_PADDING = 5;

	private final MergeEditors _mergeEditors;

	private final boolean _diffMode;

	public AbstractSmartMergePanel(ExternalMergeTool externalMergeTool, MergeType mergeType,
	                               boolean diffMode, boolean editable) {
		super(new BorderLayout());
		_diffMode = diffMode;
		_merge = newPersistingTextTreeEditorWithUndoManager();
		if (editable) {
			_merge.setEditable(true);
		}
		_mergeType = mergeType;
		_mergeScroll = newRTextScrollPane(_merge);
		_mergeEditors = new MergeEditors(_base, _left, _right, _merge);
		// One listener is installed on all four editors so highlighting can follow nodes across
		// them.
		_syncListener.install(_base, _left, _right, _merge);
		// Receives both motion and click events on the merged editor, and reads and updates the
		// shared state.
		InsertionPointMouseListener insertionPointMouseListener =
				new InsertionPointMouseListener(_merge, _mergeEditors,
						_applicationState);
		_merge.addMouseMotionListener(insertionPointMouseListener);
		_merge.addMouseListener(insertionPointMouseListener);
		// Must come after _merge is assigned, because every toolbar action is created from the
		// merged editor.
		_toolbarActions = createToolbarActions();
		_statusPanel.setLayout(new BoxLayout(_statusPanel, BoxLayout.X_AXIS));
		setupProgressBar();
		_searchControls = addEditorContextActions(_mergeEditors, mergeType,
				_applicationState, externalMergeTool);
		// Each editor's context menu refreshes action enablement just before it appears.
		for (TextTreeEditor editor : _mergeEditors.getAllEditors()) {
			editor.getPopupMenu().addPopupMenuListener(
					new UpdatePopupMenuListener(editor));
		}
		_base.setPresentationProvider(
				getSourceEditorPresentationProvider(_base, _applicationState,
						_mergeEditors));
		_left.setPresentationProvider(
				getSourceEditorPresentationProvider(_left, _applicationState,
						_mergeEditors));
		_right.setPresentationProvider(
				getSourceEditorPresentationProvider(_right, _applicationState,
						_mergeEditors));
		// Wrapping order for the merged editor: caching around the merge type's provider, then
		// move-selection highlighting, then linking highlights only when manual linking is
		// allowed; the outermost wrapper is installed.
		PresentationProvider mergePresentation =
				new CachingPresentationProvider(
						_mergeType.presentationProvider());
		mergePresentation = new MoveSelectedElementPresentationProvider(
				mergePresentation, _applicationState);
		if (_mergeType.allowsManualLinking()) {
			mergePresentation = new LinkingNodePresentationProvider(
					mergePresentation, _merge, _applicationState, _mergeEditors);
		}
		_merge.setPresentationProvider(mergePresentation);
		// Hidden until refreshUI finds a non-null default comparator.
		_ordering.setVisible(false);
		// Toggling rewraps the document's current mapping with the comparator, or with null when
		// unchecked, and pushes it into the merged document without re-running the merge.
		_ordering.addActionListener(e -> {
			Comparator<MergeNode> comp =
					_ordering.isSelected() ? _comparator : null;

			Mapping mapping = _merge.getDocument().getTextTree().getMapping();
			_merge.getDocument().updateMapping(mapping.withComparator(comp));
		});
		_grouping.setText(SmartMergeBundle.message("merge.grouping"));
		_grouping.addActionListener(
				e -> remergeWithUpdatedGrouping(_mergeType, _grouping));
		_grouping.setVisible(isGroupingSwitchSupported(_mergeType));
		// Seeds an empty document so the state is never empty before the first merge completes.
		_applicationState.update(e -> new ApplicationState(new MergeDocument()));
	}

	@SuppressWarnings("static-method")
	Map<RTextArea, AbstractSearchAction.SearchControls> addEditorContextActions(
			MergeEditors editors, MergeType mergeType, ApplicationStateDatabase database,
			ExternalMergeTool tool) {
		return Actions.addEditorContextActions(editors, mergeType,
				database, tool);
	}

	@SuppressWarnings("static-method")
	PersistingTextTreeEditor newPersistingTextTreeEditorWithUndoManager() {
		return new PersistingTextTreeEditorWithUndoManager();
	}

	@SuppressWarnings("static-method")
	RTextScrollPane newRTextScrollPane(final TextTreeEditor mergeHead) {
		return new RTextScrollPane(mergeHead);
	}

	@SuppressWarnings("static-method")
	TextTreeEditor newMergeSourceTextTreeEditor() {
		return new MergeSourceTextTreeEditor();
	}

	/**
	 * The checkbox has already flipped when this runs, so a declined confirmation flips it back. A
	 * confirmed one changes the inserter and re-merges the previous worker's sources, which relies
	 * on an earlier setContentInternal call.
	 */
	private void remergeWithUpdatedGrouping(MergeType mergeType,
	                                        JCheckBox groupingSelection) {
		boolean isGroupingSelected = groupingSelection.isSelected();
		if (fileRemergeConfirmed()) {
			updateGroupingStrategy(mergeType, isGroupingSelected);
			setContentInternal(_worker._baseSource, _worker._leftSource,
					_worker._rightSource, _worker._baseless);
			refreshUI();
		} else {
			groupingSelection.setSelected(!isGroupingSelected);
		}
	}

	/**
	 * A throwaway always-on-top owner keeps the dialog above other windows and is disposed
	 * whatever the answer; only OK counts, so Cancel or closing the dialog returns false.
	 */
	private boolean fileRemergeConfirmed() {
		JDialog alwaysOnTopDialog = new JDialog();
		alwaysOnTopDialog.setAlwaysOnTop(true);
		try {
			return JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(
					alwaysOnTopDialog,
					SmartMergeBundle.message("merge.grouping.warning.message"),
					SmartMergeBundle.message("merge.grouping.warning.title"),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		} finally {
			alwaysOnTopDialog.dispose();
		}
	}

	/**
	 * Changes the inserter on the merge type's shared linker: grouping places new elements after
	 * the last similar element, otherwise after their sibling. Merge types without grouping
	 * support are left untouched.
	 */
	@SuppressWarnings("static-method")
	void updateGroupingStrategy(MergeType mergeType, boolean isGroupingSelected) {
		if (!isGroupingSwitchSupported(mergeType)) {
			return;
		}

		if (isGroupingSelected) {
			mergeType.linker()
					.updateInserter(Inserters::insertAfterLastSimilarElement);
		} else {
			mergeType.linker().updateInserter(Inserters::insertAfterSibling);
		}
	}

	/**
	 * Only TYPELIST and ENTITY offer grouping; the same check decides whether the checkbox is
	 * visible.
	 */
	private boolean isGroupingSwitchSupported(MergeType mergeType) {
		return mergeType == StandardMergeType.TYPELIST
				|| mergeType == StandardMergeType.ENTITY;
	}

	/**
	 * Applies each toolbar factory to the merged editor and drops actions not valid for this
	 * editor and merge type; the list is built once for the panel's lifetime.
	 */
	protected List<Action> createToolbarActions() {
		return Actions.mainToolbarActions().map(f -> f.apply(_merge))
				.filter(a -> UIUtil.isValidAction(_merge, _mergeType, a))
				.collect(Collectors.toList());
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Cancelling a pending merge when the panel leaves the hierarchy makes its done() take the
		// CancellationException branch, so the UI is not updated and the returned future stays
		// incomplete.
		if (_worker != null) {
			_worker.cancel(true);
		}
	}

	public MergeType getMergeType() {
		return _mergeType;
	}

	public List<Action> getToolbarActions() {
		return _toolbarActions;
	}

	public JComponent getStatusPanel() {
		return _statusPanel;
	}

	public ApplicationStateDatabase getApplicationState() {
		return _applicationState;
	}

	/**
	 * Without manual linking, source editors get a provider that answers null for every range;
	 * otherwise link-status presentation is wrapped by linking-node highlighting.
	 */
	protected PresentationProvider getSourceEditorPresentationProvider(
			final TextTreeEditor editor,
			View<ApplicationState> applicationState,
			MergeEditors mergeEditors) {
		if (!_mergeType.allowsManualLinking()) {
			return range -> null;
		}
		LinkStatusPresentationProvider linkStatusPresentationProvider =
				new LinkStatusPresentationProvider(editor, applicationState,
						mergeEditors, _diffMode);
		return new LinkingNodePresentationProvider(
				linkStatusPresentationProvider, editor, applicationState,
				mergeEditors);
	}

	/**
	 * Cancels any previous worker so only the latest merge applies its result. The future
	 * completes after done() refreshes the UI, completes exceptionally with the merge's own
	 * exception, and stays incomplete if the worker is cancelled or interrupted.
	 */
	protected CompletionStage<?> setContentInternal(MergeTreeSource base,
	                                                MergeTreeSource left,
	                                                MergeTreeSource right,
	                                                boolean baseless) {
		if (_worker != null) {
			_worker.cancel(true);
		}
		CompletableFuture<Object> future = new CompletableFuture<>();
		_worker = new ContentMergeWorker(base, left, right, baseless, future);
		_worker.execute();
		return future;
	}

	/**
	 * Expects _applicationState to already hold the merged state; it runs on the event thread from
	 * the worker's done().
	 */
	protected void refreshUI() {
		// Reloaded on every refresh, so the ordering checkbox's label and visibility follow the
		// current merge type.
		_comparator = _mergeType.defaultComparator();
		_ordering.setText(_mergeType.orderingLabel());
		_ordering.setVisible(_comparator != null);
		// One Merger is shared by all four documents built in this refresh.
		Merger merger = new Merger(_mergeType);
		// Set before any document swap and cleared in finally, so an exception cannot leave action
		// updates disabled.
		_rebuilding = true;
		try {
			_base.setDocument(createDocument(
					_applicationState.root(LinkType.BASE), merger));
			setupTextScroll(_baseScroll);
			_left.setDocument(createDocument(
					_applicationState.root(LinkType.LEFT), merger));
			setupTextScroll(_leftScroll);
			_right.setDocument(createDocument(
					_applicationState.root(LinkType.RIGHT), merger));
			setupTextScroll(_rightScroll);
			_merge.setDocument(createDocument(
					_applicationState.root(LinkType.MERGED), merger));
			setupTextScroll(_mergeScroll);
		} finally {
			_rebuilding = false;
		}

		for (TextTreeEditor textTreeEditor : _mergeEditors.getAllEditors()) {
			textTreeEditor.setSyntaxEditingStyle(_mergeType.syntax());
		}
		_merge.getDocument().rebuildFromModel(
				_applicationState.root(LinkType.MERGED));
		// Before and after use the same snapshot, and NEVER keeps it from coalescing, so this
		// point is the base of the fresh history.
		ViewState viewState = captureViewState();
		_undoHistory.createUndoPoint(CoalesceCondition.NEVER, viewState,
				viewState);
		updateStatisticsPanel();
		_progressBarPanel.setVisible(false);
		_merge.getCaret().setDot(0);
		updateActionsState();
	}

	@NotNull
	private TextTreeDocument createDocument(@NotNull MergeNode rootNode,
	                                        @NotNull Merger merger) {
		// Every document records its edits into the shared undo history.
		return new TextTreeDocument(_undoHistory, rootNode, merger);
	}

	private static void setupTextScroll(@NotNull RTextScrollPane scrollPane) {
		scrollPane.setLineNumbersEnabled(true);
		scrollPane.setFoldIndicatorEnabled(true);
		scrollPane.setIconRowHeaderEnabled(true);
	}

	/**
	 * Adds labels left to right with 5-pixel struts on each side and a vertical separator between
	 * neighbours. For labels A, B and C: strut, A, strut, separator, strut, B, strut, separator,
	 * strut, C, strut.
	 */
	protected void createStatisticsPanel(final JLabel... statistic) {

		for (int i = 0; i < statistic.length; i++) {
			if (i != 0) {
				JSeparator separator = new JSeparator(SwingConstants.VERTICAL);
				// Caps the separator's maximum width at its preferred width so BoxLayout does not
				// stretch it horizontally.
				separator.setMaximumSize(new Dimension(
						separator.getPreferredSize().width,
						separator.getMaximumSize().height));
				_statusPanel.add(separator);
			}
			_statusPanel.add(Box.createHorizontalStrut(CONFLICTS_PADDING));
			_statusPanel.add(statistic[i]);
			_statusPanel.add(Box.createHorizontalStrut(CONFLICTS_PADDING));
		}
	}

	/**
	 * Called from refreshUI, and from updateActionsState whenever the state object differs from
	 * the last one seen.
	 */
	protected abstract void updateStatisticsPanel();

	private void setupLabels(MergeTreeSource baseSource, MergeTreeSource mine,
	                         MergeTreeSource theirs) {
		setupLabel(_baseLabel, baseSource);
		setupLabel(_leftLabel, mine);
		setupLabel(_rightLabel, theirs);
	}

	/**
	 * A null source leaves the label's previous text and tooltip unchanged.
	 */
	private void setupLabel(JLabel label, MergeTreeSource mergeTreeSource) {
		if (null != mergeTreeSource) {
			label.setText(mergeTreeSource.getTitle());
			label.setToolTipText(mergeTreeSource.getLocation());
		}
	}

	/**
	 * Indeterminate because merge progress is not measured; the worker's published values show and
	 * hide the panel, and refreshUI hides it again.
	 */
	void setupProgressBar() {
		_progressBarPanel.setLayout(new BorderLayout());
		_progressBarPanel.add(
				new Label(SmartMergeBundle.message("progressbar.loading")),
				BorderLayout.WEST);
		_progressBarPanel.add(_progressBar, BorderLayout.CENTER);
		add(_progressBarPanel, BorderLayout.SOUTH);
		_progressBar.setIndeterminate(true);
	}

	/**
	 * Toolbar and label are both placed in cell (0,0); only the scroll pane in row 1 has vertical
	 * weight, so it takes all extra height.
	 */
	protected JPanel createLabeledEditor(final JLabel label,
	                                     final JComponent scroll,
	                                     final JToolBar toolBar) {
		JPanel panel = new JPanel(new GridBagLayout());

		panel.add(toolBar, new GridBagConstraints(0, 0, // gridx, gridy,
				1, 1, // gridwidth, gridheight,
				1.0, 0, // weightx, weighty
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), // Top, Left, Bottom, Right [in pixels]
				0, 0)); // ipadx, ipady

		panel.add(label, new GridBagConstraints(0, 0, // gridx, gridy,
				1, 1, // gridwidth, gridheight,
				1.0, 0, // weightx, weighty
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(2, 2, 2, 2), // TLBR
				0, 0)); // ipadx, ipady

		panel.add(scroll, new GridBagConstraints(0, 1, // gridx, gridy,
				1, 1, // gridwidth, gridheight,
				1.0, 1.0, // weightx, weighty
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), // TLBR
				0, 0)); // ipadx, ipady
		return panel;
	}

	public PersistingTextTreeEditor getMergeEditor() {
		return _merge;
	}

	/**
	 * Adds a caret listener to the editor for every LinkType, so moving any caret refreshes action
	 * enablement and, when the state changed, statistics.
	 */
	protected void setupEditorListeners() {
		for (LinkType linkType : LinkType.values()) {
			TextTreeEditor editor = _mergeEditors.getEditorByLinkType(linkType);
			editor.getCaret().addChangeListener(e -> updateActionsState());
		}
	}

	public void updateActionsState() {
		if (_rebuilding) {
			return;
		}
		// Only calculate when necessary!
		if (_applicationState.state() != _lastStatUpdateState) {
			_lastStatUpdateState = _applicationState.state();
			updateStatisticsPanel();
		}
		// The node under the merged editor's caret drives every action, including those in the
		// source editors' action maps.
		ModelObject node = getEditorCurrentNodeSource(_merge);
		_toolbarActions.forEach(a -> updateAction(a, node));
		// The menu bar is walked only when the panel sits in a root pane that has one.
		if (getRootPane() != null && getRootPane().getJMenuBar() != null) {
			updateComponentAction(getRootPane().getJMenuBar(), node);
		}
		_mergeEditors.getAllEditors().forEach(editor -> {
			ActionMap actionMap = editor.getActionMap();
			for (Object key : actionMap.keys()) {
				updateAction(actionMap.get(key), node);
			}
		});
	}

	private void updateEditorAction(TextTreeEditor editor,
	                                PopupMenuEvent event) {
		// Uses the range at this editor's caret, so context-menu enablement reflects the node in
		// the editor that opened the menu.
		ModelObject node = (ModelObject) PopupUtil.getRangeAt(editor,
				editor.getCaretPosition()).getSource();
		updateComponentAction(editor.getPopupMenu(), node);
	}

	private ModelObject getEditorCurrentNodeSource(TextTreeEditor editor) {
		// The range's source must be a ModelObject, or the cast throws.
		Range range = editor.getDocument().getTextTree().findAt(
				editor.getCaretPosition(), true);
		return (ModelObject) range.getSource();
	}

	/**
	 * Walks the component tree depth-first and updates each button's action. A JMenu's items live
	 * in its popup, so its children come from getMenuComponents rather than getComponents.
	 */
	private void updateComponentAction(JComponent component, ModelObject node) {
		if (component instanceof AbstractButton) {
			updateAction(((AbstractButton) component).getAction(), node);
		}
		Component[] children =
				component instanceof JMenu ? ((JMenu) component).getMenuComponents() :
						component.getComponents();
		for (Component child : children) {
			if (child instanceof JComponent) {
				updateComponentAction((JComponent) child, node);
			}
		}
	}

	/**
	 * Only UpdateableAction instances react, and the action mode is recomputed from the current
	 * state on each call.
	 */
	private void updateAction(Action action, ModelObject node) {
		if (action instanceof UpdateableAction) {
			((UpdateableAction) action).updateEnabled(
					ActionModes.getActionMode(_applicationState), node);
		}
	}

	public MergeEditors getMergeEditors() {
		return _mergeEditors;
	}

	/**
	 * Each with* call returns the updated ViewState, so the result is reassigned each time; caret,
	 * cursor and visible rectangle are keyed by each editor's LinkType.
	 */
	public ViewState captureViewState() {
		ViewState viewState = new ViewState();
		for (TextTreeEditor editor : _mergeEditors.getAllEditors()) {
			LinkType linkType = MergeEditors.getEditorLinkType(editor);
			viewState = viewState.withCaretPosition(linkType,
					editor.getCaretPosition());
			viewState = viewState.withCursor(linkType, editor.getCursor());
			viewState = viewState.withVisibleRect(linkType,
					editor.getVisibleRect());
		}
		return viewState;
	}

	/**
	 * Applies what was recorded for each editor's LinkType in this order: scroll rectangle, then
	 * caret position, then cursor.
	 */
	public void restoreViewState(ViewState viewState) {
		for (TextTreeEditor editor : _mergeEditors.getAllEditors()) {
			LinkType linkType = MergeEditors.getEditorLinkType(editor);

			viewState.visibleRects().get(linkType)
					.forEach(editor::scrollRectToVisible);
			viewState.caretPositions().get(linkType)
					.forEach(editor::setCaretPosition);
			viewState.cursors().get(linkType).forEach(editor::setCursor);
		}
	}

	public UndoHistoryManager<ApplicationState, ViewState> getUndoHistory() {
		return _undoHistory;
	}

	public UndoManager getUndoManager() {
		return _mergeUndoManager;
	}

	/**
	 * Returns the panel's shared undo manager, so source-editor edits share one undo stack with
	 * the merged editor.
	 */
	private class MergeSourceTextTreeEditor extends TextTreeEditor {
		@Override
		protected RUndoManager createUndoManager() {
			return _mergeUndoManager;
		}
	}

	/**
	 * Same sharing for the merged editor, which also persists edits.
	 */
	private class PersistingTextTreeEditorWithUndoManager
			extends PersistingTextTreeEditor {
		@Override
		protected RUndoManager createUndoManager() {
			return _mergeUndoManager;
		}
	}

	private class UpdatePopupMenuListener implements PopupMenuListener {
		private final TextTreeEditor _editor;

		public UpdatePopupMenuListener(TextTreeEditor editor) {
			_editor = editor;
		}

		@Override
		public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
			updateEditorAction(_editor, e);
		}

		@Override
		public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
		}

		@Override
		public void popupMenuCanceled(final PopupMenuEvent e) {
		}
	}

	/**
	 * Runs SmartMerge.mergeDocuments off the event thread. Published Booleans toggle the progress
	 * panel, and done() applies the result on the event thread.
	 */
	private class ContentMergeWorker
			extends SwingWorker<ApplicationState, Boolean> {

		private final MergeTreeSource _baseSource;
		private final MergeTreeSource _leftSource;
		private final MergeTreeSource _rightSource;
		private final CompletableFuture<Object> _completableFuture;
		private final boolean _baseless;

		private ContentMergeWorker(MergeTreeSource baseSource,
		                           MergeTreeSource leftSource,
		                           MergeTreeSource rightSource,
		                           boolean baseless,
		                           CompletableFuture<Object> future) {
			_baseSource = baseSource;
			_leftSource = leftSource;
			_rightSource = rightSource;
			_baseless = baseless;
			_completableFuture = future;
		}

		@Override
		protected void process(final List<Boolean> chunks) {
			// SwingWorker may batch several publishes into one call, so only the last value
			// counts; for example, [true, false] hides the panel.
			if (!chunks.isEmpty()) {
				_progressBarPanel.setVisible(Iterables.getLast(chunks));
			}
		}

		@Override
		protected ApplicationState doInBackground() throws Exception {
			publish(true);
			try {
				ApplicationStateDatabase root = SmartMerge.mergeDocuments(_mergeType,
						_baseSource, _leftSource, _rightSource);
				return root.state();
			} finally {
				// Published in finally so the progress panel hides even when the merge throws.
				publish(false);
			}
		}

		@Override
		protected void done() {
			try {
				ApplicationState root = get();
				// History is reset before the state update, so the new merge starts a clean undo
				// history that refreshUI then seeds.
				_undoHistory.resetHistory();
				_applicationState.update(old -> root);
				refreshUI();
				// Labels change only after a successful merge.
				setupLabels(_baseSource, _leftSource, _rightSource);
				_completableFuture.complete(new Object());
			} catch (InterruptedException | CancellationException ignored) {
			} catch (ExecutionException e) {
				// Unwraps the ExecutionException so callers of the future see the merge's own
				// exception.
				_completableFuture.completeExceptionally(e.getCause());
			}
		}
	}
}
