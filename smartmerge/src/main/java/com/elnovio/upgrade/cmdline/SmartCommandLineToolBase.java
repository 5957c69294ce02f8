/*
 * Adds the file checks and merge-type resolution that the smart diff and merge tools share to the
 * generic command-line tool. Subclasses call verifyExistingFile on their inputs and then
 * getMergeType, which prefers the --type option and otherwise falls back to their own
 * detectMergeType. Errors go to the base reporting and, when a display is present, to a dialog.
 * handleError serves as the completion callback for asynchronous loading.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;
import com.elnovio.upgrade.smartmerge.merge.UnknownMergeType;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import java.awt.GraphicsEnvironment;
import java.io.File;

import javax.swing.JOptionPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for command line tools built on the smart merge core.
 */
public abstract class SmartCommandLineToolBase<ARGUMENTS extends SmartCommandLineArgumentsBase>
    extends CommandLineToolBase<ARGUMENTS> {

  public SmartCommandLineToolBase(
      CmdlineResourceBundle bundle,
      ARGUMENTS arguments
  ) {
    super(bundle, arguments);
  }

  /**
   * Report an error in the log and in a Swing dialog; the dialog is left out when running headless.
   */
  protected void reportError(Throwable e) {
    super.reportError(e);
    if (!GraphicsEnvironment.isHeadless()) {
      JOptionPane.showMessageDialog(
          null,
          e.getLocalizedMessage(),
          bundle.message("cmdline.ui.errorDialogTitle"),
          JOptionPane.ERROR_MESSAGE
      );
    }
  }

  protected void verifyExistingFile(@Nullable File file, @NotNull String argName)
      throws CommandLineToolException {
    // A null file means the argument was never given, so the message names only argName. isFile is
    // false for missing paths and for directories alike, and that second message adds the absolute
    // path.
    if (file == null) {
      throw new CommandLineToolException(
          CommandLineBundle.defaultBundle().message("cmdline.argumentRequired", argName));
    }
    if (!file.isFile()) {
      throw new CommandLineToolException(CommandLineBundle.defaultBundle().message(
          "cmdline.mustBeExistingFile", argName, file.getAbsolutePath()));
    }
  }

  /**
   * Return the {@code MergeType} either explicitly provided using {@code --type} option, or by
   * detecting it from the merge file paths.
   */
  @NotNull
  protected MergeType getMergeType(@NotNull ARGUMENTS arguments) {
    StandardMergeType explicitMergeType = arguments._type;
    // An explicit type skips detection entirely. It must still be supported by the smart tools,
    // because the enum handler accepts any StandardMergeType name.
    if (explicitMergeType != null) {
      if (!explicitMergeType.isSupportedBySmartTools()) {
        throw new CommandLineToolException(CommandLineBundle.defaultBundle()
            .message("cmdline.smartmerge.cannotMergeType", explicitMergeType),
            CommandLineExitStatus.UNKNOWN_FILE_TYPE);
      }
      return explicitMergeType;
    }
    MergeType detectedMergeType = detectMergeType(arguments);
    if (detectedMergeType instanceof UnknownMergeType) {
      // With --ignore-unrecognized, the tool requests exit with UNKNOWN_FILE_TYPE before the
      // exception below is reached.
      if (arguments._ignoreUnrecognized) {
        exit(CommandLineExitStatus.UNKNOWN_FILE_TYPE);
      }
      throw new CommandLineToolException(
          CommandLineBundle.defaultBundle().message("cmdline.smartmerge.cannotInferMergeType"),
          CommandLineExitStatus.UNKNOWN_FILE_TYPE);
    }
    return detectedMergeType;
  }

  @NotNull
  protected abstract MergeType detectMergeType(
      @NotNull ARGUMENTS arguments);

  protected final void handleError(Throwable throwable) {
    // A null throwable means the asynchronous work succeeded, so nothing happens. Otherwise the
    // error is shown and printed, and the tool exits with FAILED.
    if (throwable != null) {
      UIUtil.showError(throwable);
      throwable.printStackTrace();
      exit(CommandLineExitStatus.FAILED);
    }
  }
}
