/*
 * Renames US English locale property files under config/locale to their suffix-free names, for
 * example display_en_US.properties to display.properties. Matching regular files are walked and
 * sorted with PathUtils.platformAgnosticPathComparator, so the rename order is fixed. Each file is
 * moved within its own directory, and dry runs only log.
 */
package com.elnovio.upgrade.steps.granite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.PathUtils;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public class RenameUSEnglishPropertiesUpgradeStep extends BaseUpgradeStep {

  private static final String LOCALE_PATH = "config/locale/";
  private static final String EXTENSION = ".properties";
  private static final String EN_US = "_en_US";
  private static final String EMPTY = "";

  protected RenameUSEnglishPropertiesUpgradeStep(StepMetadata stepMetadata) {
    super(stepMetadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    var module = context.getModule();
    var localePath = module.resolve(LOCALE_PATH);
    UpgradeCoreFileUtil.walk(localePath, this::isApplicable).filter(Files::isRegularFile)
        .sorted(PathUtils.platformAgnosticPathComparator())
        .forEach(source -> rename(module, logger, config, source));
  }

  private boolean isApplicable(Path source) {
    // The match is on the end of the file name, so fr_en_US.properties matches but
    // display_en_US.txt does not.
    return fileName(source).endsWith(EN_US + EXTENSION);
  }

  private void rename(com.elnovio.upgrade.products.versions.Module module, UpgradeStepLogger logger, UpgradeStepsConfig config, Path source) {
    Path target = source.getParent().resolve(newFileName(source));
    logger.info("Renaming '%s' to '%s'", module.relativize(source), module.relativize(target));
    if (!config.isDryRun()) {
      UpgradeCoreFileUtil.forceMove(source, target);
    }
  }

  private String newFileName(Path source) {
    // replace removes every occurrence of _en_US in the name, not only the one before the
    // extension.
    return fileName(source).replace(EN_US, EMPTY);
  }

  private String fileName(Path p) {
    return p.getFileName().toString();
  }


}
