/*
 * Opens the merge tool on three typelist versions: left renames typecode a to A1 and adds c, right
 * renames it to A2 and adds d. This leaves one conflict, and the merged text shows its values as
 * "A1|A2". Each test starts from a fresh window and drives menu items, context menu items and
 * checkboxes through Gui. It then waits for the merged text or the conflicts label to change,
 * because the merge runs in the background.
 */
package com.elnovio.upgrade.cmdline;

import static com.elnovio.upgrade.cmdline.Gui.answer;
import static com.elnovio.upgrade.cmdline.Gui.click;
import static com.elnovio.upgrade.cmdline.Gui.onEdt;
import static com.elnovio.upgrade.cmdline.Gui.waitFor;
import static com.elnovio.upgrade.cmdline.Gui.waitLabel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.upgrade.cmdline.smartmerge.Main;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrameBase;
import com.elnovio.upgrade.smartmerge.ui.actions.SearchToolbarShowAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The merge window's actions on a three-way typelist merge with one conflict (typecode a). */
class MergeWindowActionsTest extends WindowTestBase {
  /**
   * Shared typelist header, so the three versions differ only in their typecodes.
   */
  private static final String TL = "<?xml version=\"1.0\"?>\n<typelist name=\"T\">\n";
  private SmartMergeFrameBase frame;
  private TextTreeEditor merged;

  @BeforeEach
  void open() throws Exception {
    Gui.assumeDisplay();
    String base = write("base.tti", TL + "<typecode code=\"b\" name=\"B\"/><typecode code=\"a\" name=\"A\"/></typelist>");
    String left = write("left.tti", TL + "<typecode code=\"b\" name=\"B\"/><typecode code=\"a\" name=\"A1\"/><typecode code=\"c\" name=\"C\"/></typelist>");
    String right = write("right.tti", TL + "<typecode code=\"b\" name=\"B\"/><typecode code=\"a\" name=\"A2\"/><typecode code=\"d\" name=\"D\"/></typelist>");
    Gui.run(Main::main, base, left, right);
    frame = Gui.window();
    merged = Gui.panel(frame).getMergeEditor();
    // The label's first argument counts resolved conflicts: it reads 0 of 1 here and 1 of 1 after
    // marking the conflict resolved.
    waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 0, 1));
  }

  /**
   * Read on the event dispatch thread, as Swing text should be.
   */
  private String text() throws Exception {
    return onEdt(() -> merged.getText());
  }

  private void caretAt(TextTreeEditor editor, String text) throws Exception {
    onEdt(() -> { editor.setCaretPosition(editor.getText().indexOf(text)); return null; });
  }

  private void waitText(String part, boolean present) throws Exception {
    waitFor(() -> merged.getText().contains(part) == present);
  }

  @Test
  void conflictIsResolvedUnresolvedChosenAndUndone() throws Exception {
    // Starting after the conflict at d, prevConflict must be enabled and move the caret onto
    // typecode a, which the mark actions then act on.
    caretAt(merged, "code=\"d\"");
    assertTrue(click(frame, "menu.navigate.prevConflict"));
    assertTrue(click(frame, "menu.edit.mark.resolved"));
    waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 1, 1));
    assertTrue(click(frame, "menu.edit.mark.unresolved"));
    waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 0, 1));
    // Resolving with the base value replaces "A1|A2" by the base name "A". Undo must bring back
    // the conflict, and redo must remove it again.
    assertTrue(click(frame, "menu.edit.mark.resolved.base"));
    waitText("\"A|", false);
    assertTrue(text().contains("name=\"A\""));
    assertTrue(click(frame, "menu.edit.undo"));
    waitText("\"A1|A2\"", true);
    assertTrue(click(frame, "menu.edit.redo"));
    waitText("\"A1|A2\"", false);
    // Its result is not asserted; it only returns to the conflict before the right value is
    // chosen.
    click(frame, "menu.edit.undo");
    caretAt(merged, "A1|A2");
    assertTrue(click(frame, "menu.edit.mark.resolved.right"));
    waitText("name=\"A2\"", true);
    caretAt(merged, "code=\"d\"");
    // From d, a change must still lie before the caret after the conflict was resolved.
    assertTrue(click(frame, "menu.navigate.prevChange"));
  }

  @Test
  void nodesAreMovedCommentedDeletedAndGetCommentsAndAttributes() throws Exception {
    caretAt(merged, "code=\"c\"");
    // The node must move above a and then back below it, each in at most three clicks.
    move("merge.node.moveUp", () -> merged.getText().indexOf("code=\"c\"") < merged.getText().indexOf("code=\"a\""));
    move("merge.node.moveDown", () -> merged.getText().indexOf("code=\"c\"") > merged.getText().indexOf("code=\"a\""));
    // The caret is put on the typecode start tag, just before the code attribute, for comment out
    // and delete.
    caretAt(merged, "typecode\n    code=\"c\"");
    assertTrue(click(frame, "menu.edit.commentOut"));
    waitText("<!--", true);
    click(frame, "menu.edit.undo");
    waitText("<!--", false);
    caretAt(merged, "typecode\n    code=\"c\"");
    assertTrue(click(frame, "menu.edit.delete"));
    // Deletion is checked in getTextResult, not in the editor text.
    waitFor(() -> !Gui.panel(frame).getMergeEditor().getTextResult().contains("code=\"c\""));
    caretAt(merged, "code=\"d\"");
    assertTrue(click(frame, "menu.edit.addComment"));
    waitText("<!--", true);
    caretAt(merged, "code=\"b\"");
    // Must precede the click: createAttribute opens a dialog, and the attribute name desc is typed
    // there before OK is pressed.
    answer("OK", "desc");
    assertTrue(click(frame, "menu.edit.createAttribute"));
    waitText("desc=", true);
    caretAt(merged, "code=\"b\"");
    // Both actions must be enabled: start first, then cancel, which ends the move before anything
    // is placed.
    assertTrue(click(frame, "menu.edit.moveSelectedElementStart"));
    assertTrue(click(frame, "menu.edit.moveSelectedElementCancel"));
  }

  @Test
  void searchScrollingOrderingGroupingAndLinking() throws Exception {
    // Opens the search toolbar through the editor's action map, so its text field is showing for
    // the lookup below.
    onEdt(() -> { merged.getActionMap().get(SearchToolbarShowAction.class).actionPerformed(null); return null; });
    onEdt(() -> { Gui.find(frame, JTextField.class, JTextField::isShowing).setText("code=\"d\""); return null; });
    assertTrue(click(frame, "menu.search.findNext"));
    assertEquals("code=\"d\"", onEdt(() -> merged.getSelectedText()));

    // The scrolling toggle is found by its action's name. Its selected state must flip after one
    // click, whatever the starting state.
    boolean scrolling = onEdt(() -> Gui.find(frame, AbstractButton.class, b -> b.getAction() != null
        && SmartMergeBundle.message("menu.synchronizeScrolling").equals(b.getAction().getValue("Name"))).isSelected());
    click(frame, "menu.synchronizeScrolling");
    assertEquals(!scrolling, onEdt(() -> Gui.find(frame, AbstractButton.class, b -> b.getAction() != null
        && SmartMergeBundle.message("menu.synchronizeScrolling").equals(b.getAction().getValue("Name"))).isSelected()));

    // Turning on typelist ordering must put a before b, which the base and both sides keep in the
    // order b, a.
    onEdt(() -> { Gui.find(frame, JCheckBox.class, c -> SmartMergeBundle.message("merge.ordering.typelist").equals(c.getText())).doClick(0); return null; });
    waitFor(() -> merged.getText().indexOf("code=\"a\"") < merged.getText().indexOf("code=\"b\""));
    for (int i = 0; i < 2; i++) { // on, then off again: the grouping is kept by the merge type for the whole program
      // Each click on grouping is answered with OK before it is made. After the merge is rebuilt,
      // the conflict must still be unresolved.
      answer("OK", null);
      onEdt(() -> { Gui.find(frame, JCheckBox.class, c -> SmartMergeBundle.message("merge.grouping").equals(c.getText())).doClick(0); return null; });
      Thread.sleep(300);
      waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 0, 1));
    }

    TextTreeEditor left = Gui.panel(frame).getMergeEditors().getEditorByLinkType(LinkType.LEFT);
    caretAt(left, "code=\"c\"");
    // Starting a link on the left side's c must be enabled, and cancelLinking must be enabled
    // while the link is pending.
    assertTrue(popup(left, "merge.node.link"));
    assertTrue(click(frame, "merge.node.cancelLinking"));
  }

  @Test
  void leftNodeIsLinkedToRightNode() throws Exception {
    // Linking left c to right d makes them one node, so the merged code shows both values as
    // "c|d".
    caretAt(source(LinkType.LEFT), "code=\"c\"");
    assertTrue(popup(source(LinkType.LEFT), "merge.node.link"));
    caretAt(source(LinkType.RIGHT), "code=\"d\"");
    assertTrue(popup(source(LinkType.RIGHT), "merge.node.linkTo"));
    waitText("code=\"c|d\"", true);
  }

  @Test
  void unlinkedLeftNodeIsMergedApart() throws Exception {
    // Unlinking a on the left splits the conflict into two nodes, so the right node A2 is expected
    // before the left node A1.
    caretAt(source(LinkType.LEFT), "code=\"a\"");
    assertTrue(popup(source(LinkType.LEFT), "merge.node.unlink"));
    waitText("\"A1|A2\"", false);
    assertTrue(text().matches("(?s).*name=\"A2\".*name=\"A1\".*"));
  }

  private TextTreeEditor source(LinkType side) {
    return Gui.panel(frame).getMergeEditors().getEditorByLinkType(side);
  }

  /** Moves the node at the caret step by step (the whitespace between elements counts as a step). */
  private void move(String key, java.util.function.Supplier<Boolean> done) throws Exception {
    // At most three clicks, because whitespace between elements counts as a step; stops as soon as
    // done holds.
    for (int i = 0; i < 3 && !onEdt(done); i++) {
      assertTrue(click(frame, key));
    }
    assertTrue(onEdt(done));
  }

  /** Clicks an item of the editor's context menu, its actions updated as on opening the menu. */
  private boolean popup(TextTreeEditor editor, String key) throws Exception {
    return onEdt(() -> {
      // Each popup listener is told the menu will become visible, which updates the items' state
      // as opening the menu does, without showing it.
      for (PopupMenuListener l : editor.getPopupMenu().getPopupMenuListeners()) {
        l.popupMenuWillBecomeVisible(new PopupMenuEvent(editor.getPopupMenu()));
      }
      JMenuItem item = Gui.find(editor.getPopupMenu(), JMenuItem.class, m -> SmartMergeBundle.message(key).equals(m.getText()));
      // Read before the click, since a disabled item fires no action, so the caller can assert
      // that the item was enabled.
      boolean enabled = item.isEnabled();
      item.doClick(0);
      return enabled;
    });
  }
}
