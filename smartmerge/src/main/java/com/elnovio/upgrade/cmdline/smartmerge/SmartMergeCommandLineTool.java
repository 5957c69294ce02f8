/*
 * Runs an interactive two-way or three-way merge of files and turns the way its window ends into
 * an exit status. execute validates the input files and the optional result path, resolves the
 * merge type and parses the external tool's argument order. It then builds the panel and frame and
 * loads the files asynchronously. The external merge tool is created only when a path is
 * configured. The exit status comes from the window-closed listener or, when loading fails, from
 * handleError.
 */
package com.elnovio.upgrade.cmdline.smartmerge;

import com.elnovio.upgrade.cmdline.CommandLineBundle;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.CommandLineToolException;
import com.elnovio.upgrade.cmdline.PropertiesProvider;
import com.elnovio.upgrade.cmdline.SmartCommandLineToolBase;
import com.elnovio.upgrade.smartmerge.CmdLineExternalMergeTool;
import com.elnovio.upgrade.smartmerge.ExternalArg;
import com.elnovio.upgrade.smartmerge.ExternalMergeTool;
import com.elnovio.upgrade.smartmerge.FileMergeTreeSource;
import com.elnovio.upgrade.smartmerge.MergeTreeSource;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.MergeTypes;
import com.elnovio.upgrade.smartmerge.ui.AppleUtil;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeFrame;
import com.elnovio.upgrade.smartmerge.ui.SmartMergeIcons;
import com.elnovio.upgrade.smartmerge.ui.SmartMergePanel;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;

import io.vavr.API;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class SmartMergeCommandLineTool
    extends SmartCommandLineToolBase<SmartMergeArguments> {

  private final MergeTypes mergeTypes = new MergeTypes();

  public SmartMergeCommandLineTool() {
    // The properties are read while the tool is constructed, so they become the defaults for the
    // external merge settings.
    super(CommandLineBundle.defaultBundle(),
        new SmartMergeArguments(
            new PropertiesProvider(CommandLineBundle.defaultBundle()).get()));
  }

  @Override
  protected Optional<String> usageHeader() {
    return Optional.of(CommandLineBundle.defaultBundle().message("cmdline.smartmerge.usage"));
  }

  @Override
  protected Optional<CommandLineExitStatus> execute(SmartMergeArguments arguments) {
    boolean mergeIsTwoWay = arguments._twoWay;
    // A base file is required only for three-way merges, since getBaseFile returns null in two-way
    // mode.
    if (!mergeIsTwoWay) {
      verifyExistingFile(arguments.getBaseFile(), "<base>");
    }
    verifyExistingFile(arguments.getLeftFile(), "<left>");
    verifyExistingFile(arguments.getRightFile(), "<right>");

    // The result file is optional and need not exist yet. It is rejected only when it names an
    // existing directory.
    if (arguments.getResultFile() != null && arguments.getResultFile().isDirectory()) {
      throw new CommandLineToolException(CommandLineBundle.defaultBundle()
          .message("cmdline.smartmerge.mustNotBeFolder", "<result>"));
    }

    MergeType mergeType = getMergeType(arguments);

    // The argument order is parsed even without --external-merge, so an invalid order fails the
    // run either way.
    ExternalArg[] externalMergeToolArgs = verifyArgsOrder(arguments._externalMergeArgsOrder);

    ExternalMergeTool externalMergeTool =
        Optional.ofNullable(arguments._externalMerge)
            .map(file -> (ExternalMergeTool) new CmdLineExternalMergeTool(file, externalMergeToolArgs))
            .orElse(null);

    UIUtil.setNativeLookAndFeel();
    AppleUtil.setupApplication(SmartMergeIcons.DOCK_IMAGE);

    SmartMergePanel mergePanel = new SmartMergePanel(externalMergeTool, mergeType, mergeIsTwoWay, true, false);

    SmartMergeFrame form = new SmartMergeFrame(
        mergePanel,
        externalMergeTool,
        mergeType,
        Optional.ofNullable(arguments.getResultFile()).map(File::toPath));
    form.initializeAndMakeVisible();
    form.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        // Cancellation is checked before incompleteness, so a cancelled merge reports CANCELLED
        // even when it is also incomplete.
        if (mergePanel.mergeWasCancelled()) {
          exit(CommandLineExitStatus.CANCELLED);
        } else if (mergePanel.mergeIsIncomplete()) {
          exit(CommandLineExitStatus.INCOMPLETE);
        } else {
          exit(CommandLineExitStatus.OK);
        }
      }
    });

    MergeTreeSource left = new FileMergeTreeSource(arguments.getLeftFile(),
        SmartMergeBundle.message("merge.leftSuffix"), mergeType);
    MergeTreeSource right = new FileMergeTreeSource(arguments.getRightFile(),
        SmartMergeBundle.message("merge.rightSuffix"), mergeType);
    // Two-way passes null in the base position, and no base source is built.
    if (mergeIsTwoWay) {
      mergePanel.setContentAsync(null, left, right, this::handleError);
    } else {
      MergeTreeSource base = new FileMergeTreeSource(arguments.getBaseFile(),
          SmartMergeBundle.message("merge.baseSuffix"), mergeType);
      mergePanel.setContentAsync(base, left, right, this::handleError);
    }
    return Optional.empty();
  }

  @NotNull
  @Override
  protected MergeType detectMergeType(@NotNull SmartMergeArguments arguments) {
    // Base is null in two-way mode and result is null when it is not given, so the list passed to
    // inference can hold nulls.
    return mergeTypes
        .inferFromFiles(API.List(arguments.getBaseFile(), arguments.getLeftFile(),
            arguments.getRightFile(), arguments.getResultFile()));
  }

  /**
   * Splits on commas, trims each name and matches it case-insensitively, so "OldBase,
   * oldcustom,NewBase" gives three args in that order. Repeated names stay repeated. An empty
   * string yields one empty token, which matches nothing and throws.
   */
  private static ExternalArg[] verifyArgsOrder(String argsOrder) {
    return Arrays.stream(argsOrder.split(","))
        .map(x -> parseExternalArg(x.trim()))
        .toArray(ExternalArg[]::new);
  }

  private static ExternalArg parseExternalArg(String value) {
    return Arrays.stream(ExternalArg.values())
        .filter(x -> x.name().equalsIgnoreCase(value))
        .findFirst()
        .orElseThrow(() -> new CommandLineToolException(invalidExternalArgMessage(value)));
  }

  @NotNull
  private static String invalidExternalArgMessage(String value) {
    // The message lists every ExternalArg by its toString, joined with commas, next to the
    // rejected value.
    String validArguments = Arrays.stream(ExternalArg.values())
        .map(Object::toString)
        .collect(Collectors.joining(", "));
    return CommandLineBundle.defaultBundle()
        .message("cmdline.smartmerge.invalid.externalMerge.argsOrder", value, validArguments);
  }
}
