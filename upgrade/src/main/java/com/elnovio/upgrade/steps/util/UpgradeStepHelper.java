/*
 * Applies one configured upgrade to files of a module. A caller must first set the upgrader with
 * with, withXmlUpgrader or withUpgrader, then call an upgrade method. Each regular file is read as
 * an UpgradeDocument, passed through the upgrader and compared with the original by path and
 * content. Changes are logged, with a diff when the config asks for one, and are written unless
 * the run is dry. An upgraded document with no path means the source file is deleted.
 */
package com.elnovio.upgrade.steps.util;

import com.elnovio.upgrade.common.util.LineEndings;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepFileSet;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.document.UpgradeDocument;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.SAXParseException;

public class UpgradeStepHelper {

    private final Module module;
    private final UpgradeStepLogger logger;
    private final UpgradeStepsConfig config;
    /**
     * Set by the last with/withUpgrader call and reused by every later upgrade call on this
     * instance.
     */
    private UnaryOperator<UpgradeDocument<?>> upgrader;

    private final DiffGenerator diffGenerator = new DiffGenerator();

    public UpgradeStepHelper(final Module module, final UpgradeStepLogger logger, final UpgradeStepsConfig config) {
        this.module = module;
        this.logger = logger;
        this.config = config;
    }

    public static UpgradeStepHelper of(@NotNull final UpgradeContext context, @NotNull final UpgradeStepLogger log, @NotNull final UpgradeStepsConfig upgradeStepsConfig) {
        return new UpgradeStepHelper(context.getModule(), log, upgradeStepsConfig);
    }

    public UpgradeStepHelper withXmlUpgrader(final XmlUpgrader upgrader) {
        // Adapts a Document-level upgrader so that only each document's XML view is transformed.
        return withUpgrader(source -> source.asXml().map(upgrader));
    }

    public UpgradeStepHelper with(final UnaryOperator<String> upgrader) {
        return withUpgrader(source -> source.asText().map(upgrader));
    }

    /**
     * Replaces any earlier upgrader and returns this same instance for chaining.
     */
    public UpgradeStepHelper withUpgrader(final UnaryOperator<UpgradeDocument<?>> upgrader) {
        this.upgrader = upgrader;
        return this;
    }

    public @NotNull UpgradeStepHelper upgrade(@NotNull final String pattern) {
        // With restrictions ignored, ".*" replaces the pattern, so every file findIn returns is
        // upgraded.
        if (config.ignoreFileSetRestrictions()) {
            return upgrade(module.findIn(".*"));
        }

        return upgrade(module.findIn(pattern));
    }

    public @NotNull UpgradeStepHelper upgrade(final Stream<Path> paths) {
        // Files are handled in stream order. A failure is logged and the rest still run, unless
        // the logger throws on error, as NoInfoUpgradeStepLogger does.
        paths.forEachOrdered(this::upgradeFile);
        return this;
    }

    public @NotNull UpgradeStepHelper upgradeFile(@NotNull final String path) {
        return upgradeFile(module.resolve(path));
    }

    private UpgradeStepHelper upgradeFile(@NotNull final Path path) {
        if (Files.isRegularFile(path)) {
            try {
                tryToUpgrade(path);
            } catch (final Exception e) {
                // A SAXParseException cause means XML parsing failed, so it is reported as an
                // unsupported file type without the exception.
                if (e.getCause() instanceof SAXParseException) {
                    logger.error("Failed to parse '%s' - the step does not support this file type", path);
                } else {
                    logger.error(String.format("Failed to upgrade '%s'", path), e);
                }
            }
        }

        return this;
    }

    private void tryToUpgrade(@NotNull final Path path) {
        final UpgradeDocument<?> source = UpgradeDocument.of(path);
        final UpgradeDocument<?> upgraded = upgrader.apply(source);

        // Nothing happens when both path and content are unchanged. Example: an upgrader that only
        // moves a.xml to b.xml logs "Moving 'a.xml' to 'b.xml'" but no "Upgraded file" line, then
        // writes b.xml and deletes a.xml.
        if (differentPath(source, upgraded) || !upgraded.hasSameContent(source)) {
            if (differentPath(source, upgraded)) {
                logger.info(describePathChange(path, upgraded));
            }
            if (!upgraded.hasSameContent(source)) {
                upgraded.path().map(this::upgraded).ifPresent(logger::info);

                if (config.showDiffs()) {
                    logger.info(diffGenerator.diff(source.asText().get(), upgraded.asText().get()));
                }
            }
            // Dry runs stop after logging, so the log shows what would change.
            if (!config.isDryRun()) {
                save(source, upgraded);
            }
        }
    }

    private String describePathChange(final Path sourcePath, final UpgradeDocument<?> upgraded) {
        return upgraded.path()
                .map(upgradedPath -> moved(sourcePath, upgradedPath))
                .orElseGet(() -> removed(sourcePath));
    }

    private String removed(final Path path) {
        return String.format("Removed '%s'", module.relativize(path));
    }

    private String upgraded(final Path path) {
        return String.format("Upgraded file '%s'", module.relativize(path));
    }

    private String moved(final Path source, final Path upgraded) {
        return String.format("Moving '%s' to '%s'", module.relativize(source), module.relativize(upgraded));
    }

    private void save(final UpgradeDocument<?> source, final UpgradeDocument<?> upgraded) {
        // The source is deleted only after the upgraded text has been written, so a failed write
        // keeps the original.
        upgraded.path().ifPresent(upgradedPath -> UpgradeCoreFileUtil.write(upgradedPath, LineEndings.propagateOriginal(source.asText().get(), upgraded.asText().get())));

        if (differentPath(source, upgraded)) {
            delete(source);
        }
    }

    private void delete(final UpgradeDocument<?> source) {
        source.path().ifPresent(UpgradeCoreFileUtil::delete);
    }

    private static boolean differentPath(final UpgradeDocument<?> source, final UpgradeDocument<?> upgraded) {
        // Paths are compared as Optionals, so a missing upgraded path differs from any source
        // path.
        return !upgraded.path().equals(source.path());
    }

    public UpgradeStepHelper upgrade(final UpgradeStepFileSet fileSet) {
        // Routed through upgrade(String), so ignoreFileSetRestrictions applies here too.
        return upgrade(fileSet.getPattern());
    }
}
