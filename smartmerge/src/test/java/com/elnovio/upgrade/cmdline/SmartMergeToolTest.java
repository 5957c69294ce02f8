/*
 * Starts the smartmerge Main on properties versions and an optional result path, then drives the
 * opened frame. It checks the saved text and the trapped exit status: 0 after a full resolve and
 * save, 1 after saving with a conflict open, 2 after closing unsaved, and 127 or 3 for input
 * refused before any window. Dialog answers are registered with answer before the action that
 * raises the dialog.
 */
package com.elnovio.upgrade.cmdline;

import static com.elnovio.upgrade.cmdline.Gui.answer;
import static com.elnovio.upgrade.cmdline.Gui.click;
import static com.elnovio.upgrade.cmdline.Gui.close;
import static com.elnovio.upgrade.cmdline.Gui.exitStatus;
import static com.elnovio.upgrade.cmdline.Gui.label;
import static com.elnovio.upgrade.cmdline.Gui.run;
import static com.elnovio.upgrade.cmdline.Gui.waitFor;
import static com.elnovio.upgrade.cmdline.Gui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.upgrade.cmdline.smartmerge.Main;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrameBase;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import javax.swing.UIManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The smartmerge jobs, run through its Main. */
class SmartMergeToolTest extends WindowTestBase {
  private String base, left, right, result;

  /**
   * a changes only on the right and c is added only on the left. b changes on both sides, 3
   * against 9, which makes the one conflict. result names a file that does not exist yet.
   */
  @BeforeEach
  void files() throws Exception {
    base = write("base.properties", "a=1\nb=2\n");
    left = write("left.properties", "a=1\nb=3\nc=4\n");
    right = write("right.properties", "a=5\nb=9\n");
    result = dir.resolve("result.properties").toString();
  }

  @Test
  void threeWayMergeResolvedAndSavedExitsOk() throws Exception {
    Gui.assumeDisplay();
    assertEquals(Optional.empty(), run(Main::main, base, left, right, result));
    SmartMergeFrameBase frame = window();
    Gui.waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 0, 1));
    // The count is 2 because the left changed b and added c.
    Gui.waitLabel(frame, SmartMergeBundle.message("toolbar.leftChanges", 2));
    assertTrue(click(frame, "menu.navigate.nextConflict"));
    assertTrue(click(frame, "menu.edit.mark.resolved.left"));
    waitFor(() -> Gui.panel(frame).getMergeEditor().getText().contains("b=3\n"));
    assertTrue(click(frame, "menu.file.save"));
    close(frame);
    assertEquals(0, exitStatus());
    // The expected text holds a=5 from the right, b=3 as resolved and c=4 from the left. strip
    // plus a newline ignores trailing whitespace.
    assertEquals("a=5\nb=3\nc=4\n", Files.readString(Path.of(result)).strip() + "\n");
  }

  @Test
  void anEditedValueIsSavedEscapedOnce() throws Exception {
    Gui.assumeDisplay();
    // The file holds the escaped form of the value C:\dir. The same path serves as base, left and
    // right, so the versions do not differ.
    String path = write("path.properties", "p=C\\:\\\\dir\n");
    run(Main::main, path, path, path, result);
    SmartMergeFrameBase frame = window();
    TextTreeEditor merged = Gui.panel(frame).getMergeEditor();
    waitFor(() -> merged.getText().contains("dir\n"));
    // The caret is placed right after dir, so x is inserted there. The lambda returns null because
    // onEdt expects a result.
    Gui.onEdt(() -> { merged.setCaretPosition(merged.getText().indexOf("dir\n") + 3); merged.replaceSelection("x"); return null; });
    assertTrue(click(frame, "menu.file.save"));
    close(frame);
    assertEquals(0, exitStatus());
    // The saved line keeps the file's single escaping with x appended, and the backslashes are not
    // escaped a second time.
    assertEquals("p=C\\:\\\\dirx\n", Files.readString(Path.of(result)).strip() + "\n");
  }

  @Test
  void conflictsLeftUnresolvedAndSavedExitIncomplete() throws Exception {
    Gui.assumeDisplay();
    run(Main::main, base, left, right, result);
    SmartMergeFrameBase frame = window();
    // Prepares the look-and-feel's Yes answer for the confirmation that saving with the b conflict
    // open is expected to raise.
    answer(UIManager.getString("OptionPane.yesButtonText"), null);
    click(frame, "menu.file.save");
    waitFor(() -> Files.exists(Path.of(result)));
    close(frame);
    assertEquals(1, exitStatus());
    // The unresolved b is saved with both values, 3 from the left and 9 from the right, joined by
    // |.
    assertTrue(Files.readString(Path.of(result)).contains("b=3|9"));
  }

  @Test
  void closedWithoutSavingExitsCancelled() throws Exception {
    Gui.assumeDisplay();
    run(Main::main, base, left, right);
    SmartMergeFrameBase frame = window();
    answer(SmartMergeBundle.message("dirty.confirmation.dontsave"), null);
    close(frame);
    assertEquals(2, exitStatus());
  }

  @Test
  void twoWayMergeTakesTheRightSideAsBase() throws Exception {
    Gui.assumeDisplay();
    run(Main::main, "--two-way", left, right, result);
    SmartMergeFrameBase frame = window();
    Gui.waitLabel(frame, SmartMergeBundle.message("toolbar.allChanges", 4));
    assertTrue(Gui.panel(frame).getMergeEditor().getText().contains("c=4"));
    answer(SmartMergeBundle.message("dirty.confirmation.dontsave"), null);
    close(frame);
    assertEquals(2, exitStatus());
  }

  @Test
  void externalMergeGetsTheValuesInArgsOrder() throws Exception {
    Gui.assumeDisplay();
    Path log = dir.resolve("log");
    Path tool = dir.resolve("tool.sh");
    // The script writes its first three files to log, each followed by a newline, and then writes
    // 7 into the fourth file.
    Files.writeString(tool, "#!/bin/sh\nfor f in \"$1\" \"$2\" \"$3\"; do cat \"$f\"; echo; done > " + log + "\nprintf 7 > \"$4\"\n");
    tool.toFile().setExecutable(true);
    // The order names vary in case and spacing. The log shows NewBase got the right's 9, OldCustom
    // the left's 3 and oldbase the base's 2.
    run(Main::main, "--external-merge", tool.toString(), "--args-order", "NewBase, OldCustom,oldbase,Result", base, left, right);
    SmartMergeFrameBase frame = window();
    click(frame, "menu.navigate.nextConflict");
    assertTrue(click(frame, "menu.mergeContent"));
    waitFor(() -> Gui.panel(frame).getMergeEditor().getText().contains("b=7"));
    assertEquals("9\n3\n2\n", Files.readString(log));
    Gui.waitLabel(frame, SmartMergeBundle.message("toolbar.conflicts", 1, 1));
  }

  @Test
  void wrongInputIsReportedBeforeAnyWindow() throws Exception {
    Files.createDirectory(dir.resolve("out"));
    String xml = write("x.xml", "<?xml version=\"1.0\"?>\n<r/>\n");
    // Each case ends with a code and opens no window: a missing input gives 127, an XML file among
    // properties files gives 3, an --args-order naming two sides gives 127, and a result path that
    // is a folder gives 127.
    assertEquals(Optional.of(127), run(Main::main, base, dir.resolve("none.properties").toString(), right));
    assertEquals(Optional.of(3), run(Main::main, base, xml, right));
    assertEquals(Optional.of(127), run(Main::main, "--args-order", "OldBase,Mine", base, left, right));
    assertEquals(Optional.of(127), run(Main::main, base, left, right, dir.resolve("out").toString()));
  }
}
