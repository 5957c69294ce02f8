/*
 * Helpers that drive the merge tool's Swing window from a test thread. trapExit installs a
 * security manager that turns System.exit into a thrown Exit and records the status in a shared
 * future. run starts a Main and reports an early exit, and exitStatus waits for a later one.
 * Component lookups and clicks run on the event dispatch thread through onEdt, and waitFor polls
 * conditions there. Dialog answers come from a separate polling thread, so answer must be called
 * before the click that opens the dialog.
 */
package com.elnovio.upgrade.cmdline;

import static org.junit.jupiter.api.Assertions.fail;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.ui.AbstractSmartMergePanel;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrameBase;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Assumptions;

/** Drives the tools as a user would: runs a Main, clicks menus and dialog buttons, closes the window. */
final class Gui {
  /** Thrown in place of System.exit, so the tool's exit status reaches the test. */
  static final class Exit extends Error {
    /**
     * Extends Error rather than Exception so that the tool's catch (Exception) blocks do not
     * swallow the trapped exit.
     */
    Exit(int status) { super("exit " + status); }
  }

  /**
   * Shared by trapExit, run, exitStatus and the security manager; each trapExit or run call
   * replaces it, so only the exit after the latest reset is seen.
   */
  private static CompletableFuture<Integer> exit = new CompletableFuture<>();

  static void trapExit() {
    exit = new CompletableFuture<>();
    // Exits thrown on the event dispatch thread or other threads would otherwise print stack
    // traces; only other failures are still printed.
    Thread.setDefaultUncaughtExceptionHandler((t, e) -> { if (!(e instanceof Exit)) e.printStackTrace(); });
    System.setSecurityManager(new SecurityManager() {
      // Both permission checks are overridden to allow everything, so the only effect of the
      // manager is on checkExit.
      @Override public void checkPermission(Permission perm) { }
      @Override public void checkPermission(Permission perm, Object context) { }
      @Override public void checkExit(int status) {
        // The status is completed before the throw, so run can join the future right after
        // catching Exit.
        exit.complete(status);
        throw new Exit(status);
      }
    });
  }

  /** Closes the windows left open; their exits are trapped too. */
  static void disposeWindows() throws Exception {
    // Disposing runs on the event dispatch thread. The empty invokeAndWait calls flush events
    // queued by the disposal, and the sleep between them lets follow-up events be posted and
    // flushed as well.
    SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
    SwingUtilities.invokeAndWait(() -> { });
    Thread.sleep(200);
    SwingUtilities.invokeAndWait(() -> { });
  }

  static void releaseExit() throws Exception {
    // Windows are disposed while the manager is still installed, so an exit caused by closing them
    // is trapped instead of ending the test JVM.
    disposeWindows();
    System.setSecurityManager(null);
  }

  static void assumeDisplay() {
    Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
  }

  /** Runs a Main; returns the exit status if the tool exited before opening its window. */
  static Optional<Integer> run(Consumer<String[]> main, String... args) {
    // Reset before starting the Main, so a status left from an earlier run is not mistaken for
    // this one.
    exit = new CompletableFuture<>();
    try {
      main.accept(args);
      return Optional.empty();
    } catch (Exit e) {
      // Reaching here means checkExit already completed the future, so join returns at once with
      // the status.
      return Optional.of(exit.join());
    }
  }

  static int exitStatus() throws Exception {
    // Waits up to 20 seconds for an exit after the window opened, for example one that follows
    // close; otherwise it throws TimeoutException.
    return exit.get(20, TimeUnit.SECONDS);
  }

  static void waitFor(Supplier<Boolean> condition) throws Exception {
    // Up to 200 polls 50 ms apart, about ten seconds plus time on the event thread, before the
    // test fails.
    for (int i = 0; i < 200; i++) {
      if (onEdt(condition)) return;
      Thread.sleep(50);
    }
    fail("timed out");
  }

  static <T> T onEdt(Supplier<T> supplier) throws Exception {
    // A one-element array carries the result out of the lambda, because a local variable cannot be
    // assigned from inside it.
    Object[] result = new Object[1];
    SwingUtilities.invokeAndWait(() -> result[0] = supplier.get());
    @SuppressWarnings("unchecked") T t = (T) result[0];
    return t;
  }

  /** The tool's window once its content is loaded. */
  static SmartMergeFrameBase window() throws Exception {
    waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f instanceof SmartMergeFrameBase && f.isShowing()));
    // The first showing frame of the tool's type is chosen. Content is counted as loaded only once
    // the merge editor's text is not empty.
    SmartMergeFrameBase frame = onEdt(() -> (SmartMergeFrameBase) Arrays.stream(Frame.getFrames())
        .filter(f -> f instanceof SmartMergeFrameBase && f.isShowing()).findFirst().get());
    waitFor(() -> !panel(frame).getMergeEditor().getText().isEmpty());
    return frame;
  }

  static AbstractSmartMergePanel panel(Container frame) {
    return find(frame, AbstractSmartMergePanel.class, p -> true);
  }

  static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
    // A JMenu keeps its items in its popup, so they are reached through getMenuComponents; other
    // containers are searched depth-first and the first match is returned.
    for (Component c : root instanceof javax.swing.JMenu ? ((javax.swing.JMenu) root).getMenuComponents() : root.getComponents()) {
      if (type.isInstance(c) && test.test(type.cast(c))) return type.cast(c);
      if (c instanceof Container) {
        T found = find((Container) c, type, test);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Waits until the window shows the label, the merge running in the background. */
  static void waitLabel(Container frame, String text) throws Exception {
    waitFor(() -> find(frame, JLabel.class, l -> text.equals(l.getText())) != null);
  }

  static String label(Container frame, String prefix) throws Exception {
    return onEdt(() -> {
      // The panel's updateActionsState is called first, as in click, before the label is read.
      panel(frame).updateActionsState();
      return find(frame, JLabel.class, l -> l.getText() != null && l.getText().startsWith(prefix)).getText();
    });
  }

  /** Clicks the menu item or tool button of the action named by the bundle key; false if it is disabled. */
  static boolean click(SmartMergeFrameBase frame, String key) throws Exception {
    String text = SmartMergeBundle.message(key);
    return onEdt(() -> {
      panel(frame).updateActionsState();
      // A button matches by its own text or by its action's NAME, so tool buttons without text are
      // found too.
      Predicate<AbstractButton> named = b -> text.equals(b.getText())
          || b.getAction() != null && text.equals(b.getAction().getValue(javax.swing.Action.NAME));
      // A showing button is preferred. Otherwise any match is taken, such as an item in a closed
      // menu.
      AbstractButton button = Optional.ofNullable(find(frame.getRootPane(), AbstractButton.class, named.and(Component::isShowing)))
          .orElseGet(() -> find(frame.getRootPane(), AbstractButton.class, named));
      if (button == null) throw new AssertionError("no button " + text);
      // Enabled is read before the click; doClick on a disabled button fires no action, so callers
      // assert on this value.
      boolean enabled = button.isEnabled();
      button.doClick(0);
      return enabled;
    });
  }

  /** Answers the next dialog: types the text (if any) and presses the button. */
  static void answer(String button, String text) {
    // Polls from its own thread because the click that opens a modal dialog blocks inside
    // invokeAndWait until the dialog closes. The field is filled and the button pressed through
    // invokeLater.
    Thread t = new Thread(() -> {
      for (int i = 0; i < 400; i++) {
        for (Window w : Window.getWindows()) {
          if (w instanceof JDialog && w.isShowing()) {
            AbstractButton b = find((JDialog) w, AbstractButton.class, x -> button.equals(x.getText()));
            if (b != null) {
              SwingUtilities.invokeLater(() -> {
                // The first text field in the dialog receives the text; with null text only the
                // button is pressed.
                JTextField field = find((JDialog) w, JTextField.class, f -> true);
                if (text != null && field != null) field.setText(text);
                b.doClick(0);
              });
              return;
            }
          }
        }
        // Gives up after 400 polls, about 20 seconds. As a daemon thread it does not keep the JVM
        // alive if no dialog appears.
        try { Thread.sleep(50); } catch (InterruptedException e) { return; }
      }
    });
    t.setDaemon(true);
    t.start();
  }

  static void close(Window frame) {
    // Sends the same event as the window's close box, so the window's closing handlers run, unlike
    // with dispose.
    SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
  }

  private Gui() { }
}
