/*
 * Copies classpath resources into a module, one file per entry of the "copyResources" step
 * parameter. enhancements builds a sorted map from resource path to destination folder.
 * createEnhancements walks that map in key order and writes each resource under its folder using
 * the resource's file name. A file is only created when the module is the customer configuration
 * and the target does not exist yet; dry runs log without writing.
 */
package com.elnovio.upgrade.steps.util;

import com.google.common.collect.ImmutableSortedMap;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Common logic for steps that create files from resources in the customer configuration module.
 */
public final class CommonCreateEnhancementsLogic {

    /**
     * Used when an entry's value is absent or empty.
     */
    private static final String DEFAULT_DESTINATION_PATH = "gsrc/gw/api/upgrade/enhancements";

    private CommonCreateEnhancementsLogic() {
    }

    public static void createEnhancements(final Map<String,String> enhancements,
                                          final UpgradeContext upgradeContext,
                                          final UpgradeStepLogger log,
                                          final UpgradeStepsConfig upgradeStepsConfig) {
        enhancements.forEach((enhancement, target)-> createEnhancement(upgradeContext.getModule(), log, upgradeStepsConfig, enhancement, target));
    }

    @NotNull
    public static Map<String, String> enhancements(final StepMetadata metadata) {
        return ImmutableSortedMap.copyOf(metadata.getParameters().map().get("copyResources")
                .map().entrySet().stream()
                .map(e -> Map.entry(e.getKey(), destinationPath(e.getValue())))
                .collect(Collectors.toList()));
    }

    private static String destinationPath(final StepParameters parameters) {
        return parameters.value().filter(t -> !t.isEmpty()).orElse(DEFAULT_DESTINATION_PATH);
    }

    private static void createEnhancement(final Module module,
                                          final UpgradeStepLogger log,
                                          final UpgradeStepsConfig upgradeStepsConfig,
                                          final String enhancement,
                                          final String destination) {
        // Only the last path segment is kept, so "templates/a/Foo.gsx" lands as "Foo.gsx". Two
        // resources with the same file name and folder share one target, and the first in key
        // order wins because the second then already exists.
        final String fileName = new File(enhancement).getName();
        final Path destinationPath = FileUtils.destinationPathIn(module, destination, fileName);

        // Existing files are never overwritten, and any module other than "configuration" is left
        // untouched.
        if (!Files.exists(destinationPath) && FileUtils.isCustomerConfiguration(module)) {
            if (!upgradeStepsConfig.isDryRun()) {
                FileUtils.ensureFileExists(enhancement, destinationPath);
            }

            // Logged in dry runs too, so the message lists what would be created.
            log.info("Created a new file '%s'", module.relativize(destinationPath));
        }
    }
}
