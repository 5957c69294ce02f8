package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.collection.CharSeq;
import io.vavr.collection.Seq;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Flatten the folder structure in config/locale
 */
public class FlattenConfigLocaleUpgradeStep extends BaseUpgradeStep {

    protected FlattenConfigLocaleUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
        Module module = context.getModule();
        Path localeDir = module.resolve("config/locale");
        // A module without config/locale is skipped rather than treated as an error.
        if (Files.isDirectory(localeDir)) {
            flatten(module, localeDir, logger, config);
        }
    }

    private void flatten(Module module, Path localeDir, UpgradeStepLogger logger, UpgradeStepsConfig config) {
        // Find all the files in the locale subdirectories
        Seq<Path> filesToFlatten = UpgradeCoreFileUtil.listDirectories(localeDir).flatMap(UpgradeCoreFileUtil::listFiles);
        // The header line is logged only when there is at least one file to move.
        if (!filesToFlatten.isEmpty()) {
            logger.info("Flattening directory: %s", module.relativize(localeDir));
        }
        filesToFlatten.forEach(source -> {
            // The locale directory name becomes part of the file name, e.g. en_US/uischema.xml -> uischema_en_US.xml
            Path target = localeDir.resolve(flattenFileName(source));
            logger.info("Moving '%s' to '%s'", module.relativize(source), module.relativize(target));
            // In dry-run mode moves and deletions are only logged. The directories listed below
            // then still contain their files.
            if (!config.isDryRun()) {
                UpgradeCoreFileUtil.forceMove(source, target);
            }
        });
        // Directories are listed again after the moves. Each one is deleted recursively, so
        // anything left inside it is removed as well.
        UpgradeCoreFileUtil.listDirectories(localeDir).forEach(dir -> {
            logger.info("Deleting '%s'", module.relativize(dir));
            if (!config.isDryRun()) {
                UpgradeCoreFileUtil.deleteRecursively(dir);
            }
        });
    }

    // Transform something like messages.properties.merged into messages_en_US.properties.merged
    @NotNull
    private String flattenFileName(Path file) {
        Seq<CharSeq> parts = CharSeq.of(file.getFileName().toString()).split("\\.");
        //If it ends with xxx.merged then move the 'merged' to the end.
        String mergedSuffix = "";
        if (parts.last().contentEquals("merged")) {
            mergedSuffix = ".merged";
            parts = parts.dropRight(1);
        }
        // Only the last remaining part is treated as the extension; a name without a dot has none.
        String extension = "";
        // With a single part left there is no extension. For example, README in en_US becomes
        // README_en_US, while a.b.xml keeps name a.b and extension .xml.
        if (parts.size() > 1) {
            extension = "." + parts.last();
            parts = parts.dropRight(1);
        }
        String name = parts.mkString(".");
        // The locale is the name of the immediate parent directory, so files are expected exactly
        // one level below config/locale.
        Path locale = file.getParent().getFileName();
        return name + "_" + locale + extension + mergedSuffix;
    }
}
