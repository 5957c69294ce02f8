/*
 * Rewrites array casts in Gosu and PCF sources into calls on an enhancement, then writes that
 * enhancement from a template. The regex rewrite runs only when the old product is older than
 * 9.0.0. The enhancement part runs on every call, guarded by EnhancementUtil. Before rendering,
 * any existing AsArrayOfEnhancement.gsx is commented out line by line and ended with an empty
 * enhancement stub. The template and target file name are chosen by whether the new product is
 * older than 10.0.0.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.EnhancementUtil;
import com.elnovio.upgrade.steps.util.FileUtils;
import com.elnovio.upgrade.steps.util.RegexTransformation;
import com.elnovio.upgrade.steps.util.RegexUpgrader;
import com.elnovio.upgrade.steps.util.TemplateEngine;
import com.elnovio.upgrade.steps.util.TextUpgrader;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.RegularExpressionBundle;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.Predicates;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChangeArrayCastsToEnhancementUpgradeStep extends BaseUpgradeStep {

    private static final String FERRITE_ENHANCEMENT = "com/gw/AsArrayOfEnhancement.gsx";
    private static final String GRANITE_ENHANCEMENT = "com/gw/AsArrayOfEnhancementV10.gsx";
    private static final String NULL_AS_ARRAY = RegularExpressionBundle.regexByKey("ChangeArrayCastsToEnhancementUpgradeStep.NullAsArray");

    /**
     * Pattern and replacement come from the regex bundle. nonNullCast vetoes each match that also
     * matches the NullAsArray expression, leaving that fragment unchanged.
     */
    private static final TextUpgrader UPGRADER = RegexUpgrader.regexUpgrader(RegexTransformation.replaceAll(
            RegularExpressionBundle.regexByKey("ChangeArrayCastsToEnhancementUpgradeStep.ArrayCastPattern"),
            RegularExpressionBundle.regexByKey("ChangeArrayCastsToEnhancementUpgradeStep.Replacement"),
            ChangeArrayCastsToEnhancementUpgradeStep::nonNullCast));

    protected ChangeArrayCastsToEnhancementUpgradeStep(final StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(
            @NotNull final UpgradeContext context,
            @NotNull final UpgradeStepLogger logger,
            @NotNull final UpgradeStepsConfig config) {
        final com.elnovio.upgrade.products.versions.Module module = context.getModule();
        if (upgradingFromOlderThenFerrite(context)) {
            new UpgradeStepHelper(module, logger, config)
                    .with(UPGRADER)
                    .upgrade(module.findIn(PredefinedUpgradeStepFileSet.GOSU.getPattern())
                            .filter(Predicates.is(enhancementPath(context)).negate()))
                    .upgrade(PredefinedUpgradeStepFileSet.PCFS);
        }
        recreateEnhancement(context, config);
    }

    private void recreateEnhancement(UpgradeContext context, UpgradeStepsConfig config) {
        if (EnhancementUtil.shouldProceedWithEnhancementChanges(context.getModule(), config)) {
            final Path oldEnhancement = FileUtils.destinationPathIn(context.getModule(), "gsrc", FERRITE_ENHANCEMENT);
            // Existence is checked before commentOutEntireFile rewrites the file, so the warning
            // reflects whether an earlier installation supplied it.
            final List<String> comments = Files.isRegularFile(oldEnhancement)
                    ? Collections.singletonList("Warning: this file replaced AsArrayOfEnhancement.gsx from previous installation")
                    : Collections.emptyList();
            final Option<String> oldContent = commentOutEntireFile(oldEnhancement);
            // Renders when coming from before 9.0.0, or when a live enhancement was just commented
            // out. With no TemplateEngine service, nothing is written. Below 10.0.0 the target is
            // the same path as oldEnhancement, so the rendered file replaces the commented copy.
            if (upgradingFromOlderThenFerrite(context) || !oldContent.isEmpty()) {
                context.getService(TemplateEngine.class)
                        .map(engine -> engine.render(
                                enhancementName(context),
                                ImmutableMap.of("comments", comments)
                        ))
                        .ifPresent(content -> UpgradeCoreFileUtil.write(enhancementPath(context), content));
            }
        }
    }

    private static Option<String> commentOutEntireFile(final Path file) {
        final Option<String> content = commentOutEnhancementInfNeeded(UpgradeCoreFileUtil.readFileIfPresent(file));
        content.forEach(c -> UpgradeCoreFileUtil.write(file, c));
        return content;
    }

    private static Option<String> commentOutEnhancementInfNeeded(final Seq<String> lines) {
        // The last line is ignored because a file already processed here ends with the uncommented
        // stub, so a second run returns none and leaves it alone. Example: lines 'package com.gw',
        // 'enhancement A {', '}' become three '//'-prefixed lines plus the stub line. An empty
        // sequence also yields none.
        return lines
                .dropRight(1)
                .forAll(line -> line.startsWith("//"))
                ? Option.none()
                : Option.of(lines
                        .map(line -> "//" + line)
                        .append("package com.gw; enhancement AsArrayOfEnhancement : Object {}")
                        .mkString(System.lineSeparator()));
    }

    private static Path enhancementPath(UpgradeContext context) {
        return FileUtils.destinationPathIn(context.getModule(), "gsrc", enhancementName(context));
    }

    private boolean upgradingFromOlderThenFerrite(@NotNull UpgradeContext context) {
        return context.oldProduct().isOlderThan(Version.fromString("9.0.0"));
    }

    private static String enhancementName(UpgradeContext context) {
        return context.newProductIsOlderThan(Version.fromString("10.0.0")) ? FERRITE_ENHANCEMENT : GRANITE_ENHANCEMENT;
    }

    /**
     * True means the matched cast is rewritten, that is, the whole fragment does not match
     * NULL_AS_ARRAY.
     */
    private static boolean nonNullCast(String fragment) {
        return !fragment.matches(NULL_AS_ARRAY);
    }
}
