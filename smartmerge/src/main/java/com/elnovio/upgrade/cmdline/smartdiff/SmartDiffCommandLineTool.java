/*
 * Shows a diff of two files in a window. execute checks that both files exist and resolves the
 * merge type from --type or from the two files. It then shows the frame and loads both files
 * asynchronously into the diff panel. The exit comes either from the frame closing, with OK, or
 * from handleError, with FAILED, when loading fails.
 */
package com.elnovio.upgrade.cmdline.smartdiff;

import com.elnovio.upgrade.cmdline.CommandLineBundle;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.SmartCommandLineToolBase;
import com.elnovio.upgrade.smartmerge.FileMergeTreeSource;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.MergeTypes;
import com.elnovio.upgrade.smartmerge.ui.AppleUtil;
import com.elnovio.upgrade.smartmerge.ui.SmartDiffPanel;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrame;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import io.vavr.API;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public class SmartDiffCommandLineTool extends SmartCommandLineToolBase<SmartDiffArguments> {
  private final MergeTypes mergeTypes = new MergeTypes();

  public SmartDiffCommandLineTool() {
    super(CommandLineBundle.defaultBundle(), new SmartDiffArguments());
  }

  @Override
  protected Optional<String> usageHeader() {
    return Optional.of(CommandLineBundle.defaultBundle().message("cmdline.smartdiff.usage"));
  }

  @Override
  protected Optional<CommandLineExitStatus> execute(SmartDiffArguments arguments) {
    // Both checks run before any UI is created, so a bad path fails with a message before a window
    // is built.
    verifyExistingFile(arguments._left, "<left>");
    verifyExistingFile(arguments._right, "<right>");

    MergeType mergeType = getMergeType(arguments);

    UIUtil.setNativeLookAndFeel();
    AppleUtil.setupApplication(SmartMergeIcons.DOCK_IMAGE);

    SmartDiffPanel mergePanel = new SmartDiffPanel(null, mergeType);
    SmartMergeFrame form = new SmartMergeFrame(mergePanel, null, mergeType, Optional.empty());
    form.initializeAndMakeVisible();
    // Closing the window is the normal end of a diff, so the listener maps it to OK.
    form.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        exit(CommandLineExitStatus.OK);
      }
    });

    FileMergeTreeSource left = new FileMergeTreeSource(arguments._left,
        SmartMergeBundle.message("merge.leftSuffix"), mergeType);
    FileMergeTreeSource right = new FileMergeTreeSource(arguments._right,
        SmartMergeBundle.message("merge.rightSuffix"), mergeType);

    // Content loads after the frame is visible. A non-null throwable from the future reaches
    // handleError, which exits with FAILED.
    mergePanel.setContentAsync(left, right)
        .whenComplete((result, throwable) -> handleError(throwable));

    // No status is returned here, because the exit status is decided later by the window listener
    // or by handleError.
    return Optional.empty();
  }

  @Override
  @NotNull
  protected MergeType detectMergeType(@NotNull SmartDiffArguments arguments) {
    return mergeTypes
        .inferFromFiles(API.List(arguments._left, arguments._right));
  }
}
