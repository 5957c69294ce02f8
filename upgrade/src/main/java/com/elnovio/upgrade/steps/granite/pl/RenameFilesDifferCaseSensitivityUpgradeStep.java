/*
 * Renames files in the module whose relative path differs only in letter case from a file in the
 * target module, giving them the target's spelling. Both trees are indexed as lowercase relative
 * path to actual relative path. Guava's Maps.difference then yields the keys present in both with
 * differing values, for example config/Web/Foo.pcf against config/web/Foo.pcf.
 */
package com.elnovio.upgrade.steps.granite.pl;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class RenameFilesDifferCaseSensitivityUpgradeStep extends BaseUpgradeStep {
  protected RenameFilesDifferCaseSensitivityUpgradeStep(StepMetadata stepMetadata) {
    super(stepMetadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext upgradeContext, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    Map<String, String> configurationFiles = files(upgradeContext.getModuleRoot());
    Map<String, String> baseFiles = files(upgradeContext.getTargetModuleRoot());
    MapDifference<String, String> difference = Maps.difference(configurationFiles, baseFiles);
    difference.entriesDiffering().values().forEach(v -> renameFile(v, upgradeContext.getModule(), logger, config));
  }

  /**
   * The left value is the module's spelling and the right value is the target's. Parent
   * directories are created because a case-changed folder may not exist yet. Dry runs only log.
   */
  private void renameFile(MapDifference.ValueDifference<String> v, @NotNull com.elnovio.upgrade.products.versions.Module module, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    Path from = module.resolve(v.leftValue());
    Path to = module.resolve(v.rightValue());
    logger.info("Renaming '%s' to '%s'", module.relativize(from), module.relativize(to));
    if (!config.isDryRun()) {
      API.Try(() -> Files.createDirectories(to.getParent())).get();
      UpgradeCoreFileUtil.move(from, to, StandardCopyOption.ATOMIC_MOVE);
    }
  }

  private Map<String, String> files(Path moduleRoot) {
    // Two files in one tree whose paths differ only in case share a lowercase key, which makes
    // Collectors.toMap throw IllegalStateException.
    return UpgradeCoreFileUtil.walk(moduleRoot, Files::isRegularFile)
        .map(moduleRoot::relativize)
        .map(Path::toString)
        .collect(Collectors.toMap(String::toLowerCase, Function.identity()));
  }
}
