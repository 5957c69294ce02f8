/*
 * Builds the Swing menus, the toolbar action lists, the editor context menus and the keyboard
 * bindings for a set of merge editors, and asks for confirmation when conflicts are still
 * unresolved. Toolbar and menu contents are streams of factories that each take an editor and
 * return an Action, and they are turned into real actions later by UIUtil helpers.
 * addEditorContextActions gives each source editor and the merge editor its own hidden search
 * toolbar, bound to Ctrl/Cmd+F and F3. Escape in any editor goes through one chain of cancel
 * steps, and the move-cancel and link-cancel steps in that chain are single instances shared by
 * all editors.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeStatisticUtil;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import io.vavr.API;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.RTextArea;

/**
 * The Actions class provides static methods to create and group merge-related actions for the UI.
 */
public class Actions {
  /**
   * Ignores the editor and returns null, and sits between groups in the streams below, so anything
   * applying these factories gets null at those positions instead of an action.
   */
  public static final Function<PersistingTextTreeEditor, Action> SEPARATOR = e -> null;

  /**
   * Returns a stream of factory functions for main toolbar actions.
   */
  public static Stream<Function<PersistingTextTreeEditor, Action>> mainToolbarActions() {
    // Stream order is the order in which the actions are laid out; the auto-scroll toggle is the
    // only entry that ignores the editor argument.
    return Stream.of(
        GlobalUndoAction::new,
        GlobalRedoAction::new,
        SEPARATOR,
        PrevChangeAction::new,
        NextChangeAction::new,
        SEPARATOR,
        PrevConflictAction::new,
        NextConflictAction::new,
        SEPARATOR,
        MoveNodeUpAction::new,
        MoveNodeDownAction::new,
        SEPARATOR,
        CreateCommentAction::new,
        SEPARATOR,
        DeleteFeatureAction::new,
        CommentFeatureAction::new,
        KeepFeatureAction::new,
        SEPARATOR,
        (e) -> new ToggleAutoScroll()
    );
  }

  /**
   * Returns a stream of factory functions for navigation actions.
   */
  public static Stream<Function<PersistingTextTreeEditor, Action>> navigateActions() {
    // Also used as the full contents of the Navigate menu in createMainMenu.
    return Stream.of(
        PrevChangeAction::new,
        NextChangeAction::new,
        PrevConflictAction::new,
        NextConflictAction::new
    );
  }

  /**
   * Returns a stream of factory functions for editing actions, including conflict resolution and merge actions.
   */
  public static Stream<Function<PersistingTextTreeEditor, Action>> editActions(
      ExternalMergeTool externalMergeTool,
      MergeEditors editors,
      View<ApplicationState> database) {

    // The entries that are lambdas capture editors and database because those constructors need
    // more than the editor; every factory builds a new action each time it is applied.
    Stream<Function<PersistingTextTreeEditor, Action>> actions = Stream.of(
        SEPARATOR,
        DeleteFeatureAction::new,
        CommentFeatureAction::new, 
        KeepFeatureAction::new,
        UnresolveFeatureAction::new,
        ChooseBaseAndKeepFeatureAction::new, 
        ChooseLeftAndKeepFeatureAction::new, 
        ChooseRightAndKeepFeatureAction::new,
        SEPARATOR,
        CreateCommentAction::new,
        CreateAttributeAction::new,
        SEPARATOR,
        (e) -> new MoveSelectedElementStartAction(e, editors, database),
        (e) -> new MoveSelectedElementCancelAction(e, editors, database),
        (e) -> new NodeLinkCancelAction(e, database, editors)
    );

    // The cast gives the lambda a Function target type so Stream.concat type-checks; without an
    // external tool the merge entry is simply absent.
    return externalMergeTool != null
        ? Stream.concat(actions, Stream.of((Function<PersistingTextTreeEditor, Action>) (e) -> new MergeAction(e, externalMergeTool)))
        : actions;
  }

  /**
   * Returns search controls whose toolbar starts invisible and cannot float, holding a hide
   * button, the input field, an options button and forward and backward search buttons. The case,
   * regex and whole-word toggles sit in the options popup, not on the toolbar itself.
   */
  private static AbstractSearchAction.SearchControls createSearchControls() {
    AbstractSearchAction.SearchControls searchControls = new AbstractSearchAction.SearchControls();

    SearchToolbarHideAction hideAction = new SearchToolbarHideAction(searchControls);
    searchControls._toolBar.add(hideAction);
    searchControls._toolBar.add(searchControls._searchInputField);

    JPopupMenu popup = new JPopupMenu();
    popup.add(searchControls._caseSensitive);
    popup.add(searchControls._regex);
    popup.add(searchControls._words);

    JButton options = new JButton();
    options.setIcon(SmartMergeIcons.SEARCH_OPTIONS);
    // getBounds is relative to the parent, so showing the popup on the parent at x and y plus
    // height places it directly below the button.
    options.addActionListener(e -> popup.show(options.getParent(), options.getBounds().x, options.getBounds().y + options.getBounds().height));

    searchControls._toolBar.add(options);
    searchControls._toolBar.setFloatable(false);
    searchControls._toolBar.setVisible(false);
    AbstractSearchAction searchAction = new SearchForwardAction(searchControls);
    searchControls._toolBar.add(searchAction);
    searchControls._toolBar.add(new SearchBackwardAction(searchControls));

    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape hide the toolbar while focus is in the input
    // field or any other toolbar child. The class object is the key that links the input map to
    // the action map, and addEditorContextActions looks the hide action up again by the same key.
    searchControls._toolBar.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), SearchToolbarHideAction.class);
    searchControls._toolBar.getActionMap().put(SearchToolbarHideAction.class, hideAction);

    // Pressing Enter in the input field fires its ActionListener, so Enter searches forward.
    searchControls._searchInputField.addActionListener(searchAction::actionPerformed);

    UIUtil.setupToolbar(searchControls._toolBar);
    return searchControls;
  }

  /**
   * Creates the main menu bar for the merge editors, including edit and navigate menus.
   */
  public static JMenuBar createMainMenu(
      MergeEditors editors,
      MergeType mergeType,
      ExternalMergeTool externalMergeTool,
      View<ApplicationState> database) {

    JMenuBar menuBar = new JMenuBar();

    // The Edit menu exists only for an editable merge editor; RTextArea undo and redo come first,
    // then the edit actions, which UIUtil filters by merge type.
    if (editors.getMergeEditor().isEditable()) {
      JMenu editMenu = new JMenu(SmartMergeBundle.message("menu.edit"));
      UIUtil.addMenuAction(editMenu.getPopupMenu(), RTextArea.getAction(RTextArea.UNDO_ACTION));
      UIUtil.addMenuAction(editMenu.getPopupMenu(), RTextArea.getAction(RTextArea.REDO_ACTION));
      UIUtil.setupMenuActions(editMenu.getPopupMenu(), editors.getMergeEditor(), mergeType, Actions.editActions(externalMergeTool, editors, database));

      menuBar.add(editMenu);
    }

    // The Navigate menu is added whatever the editability.
    JMenu navigateMenu = new JMenu(SmartMergeBundle.message("menu.navigate"));

    UIUtil.setupMenuActions(navigateMenu.getPopupMenu(), editors.getMergeEditor(), mergeType, Actions.navigateActions());
    menuBar.add(navigateMenu);
    return menuBar;
  }

  /**
   * Adds context menu actions and search controls to all merge or source editors in the given MergeEditors.
   * If the merge editor is modifiable, it also adds node unlinking, linking, and canceling actions.
   *
   * @param editors The MergeEditors instance containing all merge and source editors.
   * @param mergeType The type of merge operation (used to filter the supported actions).
   * @param database The application state database.
   * @param externalMergeTool The external merge tool (can be null).
   * @return A map associating each RTextArea with its search controls.
   */
  public static Map<RTextArea, AbstractSearchAction.SearchControls> addEditorContextActions(MergeEditors editors, MergeType mergeType, View<ApplicationState> database, ExternalMergeTool externalMergeTool) {
    // Keyed by instance identity, so each editor maps to its own controls whatever its equals
    // method does.
    Map<RTextArea, AbstractSearchAction.SearchControls> searchControls = new IdentityHashMap<>();

    PersistingTextTreeEditor mergeEditor = editors.getMergeEditor();
    boolean editable = mergeEditor.isEditable();
    // Built once against the merge editor and shared by every editor's Escape handler, so their
    // enabled state is common to all editors.
    NodeLinkCancelAction nodeLinkCancelAction = new NodeLinkCancelAction(mergeEditor, database, editors);
    MoveSelectedElementCancelAction moveSelectedElementCancelAction = new MoveSelectedElementCancelAction(mergeEditor, editors, database);

    editors.getSourceEditors().forEach(editor -> {
      // Link and unlink entries go into source editors only when the merge editor is editable;
      // search and Escape handling are added either way.
      if (editable) {
        JPopupMenu menu = editor.getPopupMenu();
        UIUtil.addMenuSeparator(menu);
        API.<AbstractNodeAction>List(
            new NodeUnlinkAction(editor, editors),
            new NodeLinkStartAction(editor, database, editors),
            new NodeLinkCompleteAction(editor, database, editors),
            nodeLinkCancelAction
            )
            .filter(a -> UIUtil.supportsMergeType(a, mergeType))
            .forEach(menu::add);
      }
      
      AbstractSearchAction.SearchControls sourceSearchControls = createSearchControls();
      addSearchHandler(editor, sourceSearchControls);
      // Escape tries hiding the search toolbar first, then cancelling an element move, then
      // cancelling a node link, and only the first enabled one runs.
      addCancelAction(editor, new CancelAction(
          sourceSearchControls._toolBar.getActionMap().get(SearchToolbarHideAction.class),
          moveSelectedElementCancelAction,
          nodeLinkCancelAction
      ));
      searchControls.put(editor, sourceSearchControls);
    });
    if (mergeEditor.isEditable()) {
      // The merge editor's popup gets the same edit actions as the Edit menu; its link actions
      // live only on the source editors.
      UIUtil.setupMenuActions(mergeEditor.getPopupMenu(), mergeEditor, mergeType, editActions(externalMergeTool, editors, database));
    }
    AbstractSearchAction.SearchControls search = createSearchControls();
    addSearchHandler(mergeEditor, search);
    addCancelAction(mergeEditor, new CancelAction(
        search._toolBar.getActionMap().get(SearchToolbarHideAction.class),
        moveSelectedElementCancelAction,
        nodeLinkCancelAction
    ));
    searchControls.put(mergeEditor, search);

    return searchControls;
  }


  /**
   * Binds Escape under WHEN_FOCUSED, so it fires only while this editor itself has focus and
   * replaces any earlier Escape binding at that level.
   */
  private static void addCancelAction(TextTreeEditor editor, CancelAction cancelAction) {
    InputMap inputMap = editor.getInputMap(JComponent.WHEN_FOCUSED);
    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CancelAction.class);
    editor.getActionMap().put(CancelAction.class, cancelAction);
  }

  /**
   * Routes one keystroke to several actions: the first enabled delegate runs, and enablement
   * updates are forwarded to every delegate that is an UpdateableAction. Its own enabled flag is
   * never set here.
   */
  private static class CancelAction extends AbstractAction implements UpdateableAction {
    private Action[] _actions;

    CancelAction(Action... actions) {
      _actions = actions;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // When no delegate is enabled the keystroke does nothing.
      Stream.of(_actions).filter(Action::isEnabled).findFirst()
          .ifPresent(action -> action.actionPerformed(e));
    }

    @Override
    public void updateEnabled(ActionModes mode, ModelObject source) {
      for (Action action : _actions) {
        if (action instanceof UpdateableAction) {
          UpdateableAction updateableAction = (UpdateableAction) action;
          updateableAction.updateEnabled(mode, source);
        }
      }
    }
  }

  private static void addSearchHandler(TextTreeEditor editor, AbstractSearchAction.SearchControls searchControls) {
    InputMap focusedInputMap = editor.getInputMap(JComponent.WHEN_FOCUSED);
    // The platform toolkit supplies the shortcut modifier, Cmd on macOS and Ctrl elsewhere; all
    // three keystrokes open the same toolbar.
    focusedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), SearchToolbarShowAction.class);
    focusedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), SearchToolbarShowAction.class);
    focusedInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, KeyEvent.SHIFT_DOWN_MASK), SearchToolbarShowAction.class);
    editor.getActionMap().put(SearchToolbarShowAction.class, new SearchToolbarShowAction(editor, searchControls));
  }

  /**
   * Returns true at once when the count is zero; otherwise it returns true only if the user picks
   * Yes, so No or closing the dialog gives false. The root source is cast to MergeNode, and if the
   * editor has no JFrame ancestor the frame is null and the dialog gets no owning frame.
   */
  public static boolean warnUnresolvedConflicts(PersistingTextTreeEditor editor) {
    JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editor);
    MergeNode root = (MergeNode) editor.getDocument().getTextTree().getRootSource();
    long unresolvedConflicts = MergeNodeStatisticUtil.getNumberOfUnresolvedConflicts(root);
    if (unresolvedConflicts == 0) {
      return true;
    }

    int option = JOptionPane.showConfirmDialog(
        frame,
        SmartMergeBundle.message("unresolved.confirmation", unresolvedConflicts),
        SmartMergeBundle.message("unresolved.confirmation.title"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        SmartMergeIcons.QUESTION_ICON);

    return option == JOptionPane.YES_OPTION;
  }
}
