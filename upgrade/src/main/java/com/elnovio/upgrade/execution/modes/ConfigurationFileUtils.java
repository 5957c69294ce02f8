/*
 * Copies the source product's configuration into a temp installation root and deletes that root
 * again, logging each step through localized messages. Both copy entry points share copyConfig,
 * which copies the source tree with the argument-supplied exclusions and then unpacks
 * modules/base.zip. They differ only in the CopyDirectory customization passed down, which is
 * applied to both the tree copy and the zip extraction.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.execution.UpgradeArguments;
import com.elnovio.upgrade.execution.UpgradeExecutionLogger;
import com.elnovio.upgrade.util.CopyDirectory;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.Function2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;

import javax.inject.Inject;

final class ConfigurationFileUtils {

    private final UpgradeExecutionLogger logger;

    private final UpgradeArguments arguments;

    @Inject
    ConfigurationFileUtils(UpgradeExecutionLogger logger, UpgradeArguments arguments) {
        this.logger = logger;
        this.arguments = arguments;
    }

    void copySourceConfig(Path targetRoot) {
        copyConfig(targetRoot, c -> c.onDirCopied(this::logCopiedDir));
    }

    void appendSourceConfig(Path targetRoot) {
        copyConfig(targetRoot, c -> c.usingCopyFunction(copyFileIfAbsent(targetRoot)));
    }

    void deleteTemp(Path temp) {
        if (Files.isDirectory(temp)) {
            logger.localized("cmdline.upgrade.deletingTemporary", temp.toAbsolutePath());
            // In a dry run the deletion message is still logged but nothing is removed.
            if (!arguments.createUpgradeStepsConfig().isDryRun()) {
                UpgradeCoreFileUtil.deleteRecursively(temp);
            }
        }
    }

    private void copyConfig(Path targetRoot, UnaryOperator<CopyDirectory> op) {
        Path sourceRoot = arguments.getSourceProductLocation();
        logger.localized("cmdline.upgrade.copyingToTemporary", sourceRoot, targetRoot);
        logger.localized("cmdline.upgrade.temp.started", targetRoot.toAbsolutePath());
        copyDirectory(sourceRoot, targetRoot, op);
        extractBaseZipIfNeeded(targetRoot, op);
        logger.localized("cmdline.upgrade.temp.finished");
    }

    private void extractBaseZipIfNeeded(Path root, UnaryOperator<CopyDirectory> op) {
        Path baseZip = root.resolve("modules/base.zip");
        Path extractedBase = root.resolve("modules/base");
        // Extraction runs only when the zip exists and modules/base does not yet exist, so an
        // already extracted base is left untouched; the archive's base folder becomes
        // root/modules/base.
        if (Files.exists(baseZip) && !Files.exists(extractedBase)) {
            UpgradeCoreFileUtil.withOpenArchive(baseZip, zip -> copyDirectory(zip.resolve("base"), extractedBase, op));
        }
    }

    private Path copyDirectory(Path from, Path to, UnaryOperator<CopyDirectory> op) {
        return new CopyDirectory(from, to)
                .withExcludeMatcher(arguments.sourceFilesExclusion())
                .onDirExcluded(this::logExcludedDir)
                .flatMap(op)
                .execute();
    }

    private Function2<Path, Path, Void> copyFileIfAbsent(Path targetRoot) {
        return (sourceFile, targetFile) -> {
            // Existing target files are kept as they are; only absent ones are copied and logged
            // relative to targetRoot, so targetRoot /t and file /t/conf/a.xml logs conf/a.xml.
            if (!Files.exists(targetFile)) {
                UpgradeCoreFileUtil.copyFile(sourceFile, targetFile);
                logger.localized("cmdline.upgrade.temp.copied.file", targetRoot.relativize(targetFile));
            }
            // The copy function's result type is Void, so null is the only value to return.
            return null;
        };
    }

    private void logCopiedDir(Path source, Path dir) {
        logger.localized("cmdline.upgrade.temp.copied.dir", source.relativize(dir));
    }

    private void logExcludedDir(Path dir) {
        logger.localized("cmdline.upgrade.temp.excluded.dir", dir);
    }
}
