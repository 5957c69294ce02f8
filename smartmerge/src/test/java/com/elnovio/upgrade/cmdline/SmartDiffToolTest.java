/*
 * Starts the smartdiff Main on files written to the temp folder, drives the frame it opens through
 * the Gui helpers, and reads back labels, editor text and the trapped exit status. Only the tests
 * that expect a window call assumeDisplay first.
 */
package com.elnovio.upgrade.cmdline;

import static com.elnovio.upgrade.cmdline.Gui.click;
import static com.elnovio.upgrade.cmdline.Gui.onEdt;
import static com.elnovio.upgrade.cmdline.Gui.run;
import static com.elnovio.upgrade.cmdline.Gui.waitFor;
import static com.elnovio.upgrade.cmdline.Gui.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovio.upgrade.cmdline.smartdiff.Main;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrameBase;
import java.util.Optional;
import org.junit.jupiter.api.Test;

/** The smartdiff jobs, run through its Main. */
class SmartDiffToolTest extends WindowTestBase {

  @Test
  void diffOfTwoFilesCountsNavigatesAndSwapsSides() throws Exception {
    Gui.assumeDisplay();
    String left = write("l.xml", "<?xml version=\"1.0\"?>\n<root>\n  <a x=\"1\"/>\n  <b/>\n</root>\n");
    String right = write("r.xml", "<?xml version=\"1.0\"?>\n<root>\n  <b/>\n  <a x=\"2\"/>\n  <c/>\n</root>\n");
    // A run that opens a window yields an empty Optional, while the failing runs below yield their
    // exit code.
    assertEquals(Optional.empty(), run(Main::main, left, right));
    SmartMergeFrameBase frame = window();
    assertFalse(Gui.panel(frame).getMergeEditor().isEditable());
    // The expected 2 matches the changed x on a and the added <c/>. Swapping the order of a and b
    // is not expected to add a change.
    Gui.waitLabel(frame, SmartMergeBundle.message("toolbar.allChanges", 2));
    assertTrue(click(frame, "menu.navigate.nextChange"));
    // The caret is read on the event thread, and a position past 0 shows that nextChange moved to
    // a change.
    assertTrue(onEdt(() -> Gui.panel(frame).getMergeEditor().getCaretPosition() > 0));
    assertTrue(click(frame, "menu.diff.swapSides"));
    // <c/> exists only in the right file, so seeing it in the LEFT editor shows that the sides
    // were swapped.
    waitFor(() -> Gui.panel(frame).getMergeEditors().getEditorByLinkType(LinkType.LEFT).getText().contains("<c/>"));
    Gui.close(frame);
    assertEquals(0, Gui.exitStatus());
  }

  @Test
  void typeOptionOverridesTheFileName() throws Exception {
    Gui.assumeDisplay();
    run(Main::main, "--type", "PROPERTIES", write("a.txt", "a=1\n"), write("b.txt", "a=2\n"));
    assertEquals(StandardMergeType.PROPERTIES, Gui.panel(window()).getMergeType());
  }

  @Test
  void unknownTypeFailsOrIsIgnoredOnRequest() throws Exception {
    String a = write("a.bin", "x\n");
    String b = write("b.bin", "y\n");
    // Both runs end with 3, so --ignore-unrecognized does not turn this into a success, and no
    // window or display is involved.
    assertEquals(Optional.of(3), run(Main::main, a, b));
    assertEquals(Optional.of(3), run(Main::main, "--ignore-unrecognized", a, b));
  }
}
