/*
 * Runs one upgrade: it validates the source path, products and versions, prints the plan, prepares
 * the temp installation and applies the enabled steps. executeUpgrade fixes the order: check the
 * source directory, open the temp and target installations, validate, find and log steps, clean up
 * temp, call the caller's hook, populate temp, run the steps. The StepExecutor calls back into
 * execute for each step, and execute runs that step on every module of the temp installation. An
 * exception from a step on one module is logged and the remaining modules still run.
 */
package com.elnovio.upgrade.execution;

import com.google.common.base.Strings;
import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.util.MessageBundle;
import com.elnovio.upgrade.common.util.UpgradeCommonConstants;
import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeContextImpl;
import com.elnovio.upgrade.steps.UpgradeStep;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.UpgradeStepsRepository;

import io.vavr.API;
import io.vavr.collection.Seq;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public final class Upgrade {
    private final UpgradeArguments arguments;

    private final UpgradeStepsConfig config;

    private final MessageBundle bundle;

    private final UpgradeStepsRepository repository;
    private final StepExecutor stepExecutor;

    private final UpgradeExecutionLogger logger;
    private final ObjectFactory objectFactory;

    @Inject
    Upgrade(
            MessageBundle bundle,
            UpgradeStepsRepository repository,
            UpgradeArguments arguments,
            ObjectFactory objectFactory,
            StepExecutor stepExecutor, UpgradeExecutionLogger logger) {
        this.arguments = arguments;
        // Read once here, so every step execution receives this stored config.
        this.config = arguments.createUpgradeStepsConfig();
        this.bundle = bundle;
        this.repository = repository;
        this.objectFactory = objectFactory;
        this.stepExecutor = stepExecutor;
        this.logger = logger;
    }

    public void executeUpgrade(Consumer<UpgradeArguments> beforePopulate) {
        // Initial args validation
        checkSourceExists();
        final InstallationType installationType = arguments.installationType();
        // Try-with-resources closes both installations when the block exits, target first and then
        // temp, even if validation or a step throws.
        try (Installation temp = installationType.temp();
             Installation target = installationType.target()) {
            // Additional args validation requiring access to installations
            validateSourceVsTemp(arguments.getSourceProductLocation(), target.getRoot());

            // Print upgrade plan for the users
            Seq<UpgradeStep> enabledSteps = findEnabledSteps(temp.getProductInfo(), target.getProductInfo());
            logUpgradePlan(enabledSteps);

            // The mode chooses the strategy, and the installation type may then replace it.
            TempStrategy tempStrategy = installationType.adjustTempStrategy(arguments.mode().tempStrategy(objectFactory));
            tempStrategy.cleanup(temp);

            // The hook runs after the plan is printed and temp is cleaned, but before temp is
            // populated.
            beforePopulate.accept(arguments);

            tempStrategy.populate(temp);

            // Execute the enabled upgrade steps
            runSteps(enabledSteps, temp, target);
        }
    }

    /**
     * Checks that the source product directory exists.
     */
    private void checkSourceExists() {
        // Runs before any installation is opened, so a missing source fails early.
        if (!Files.isDirectory(arguments.getSourceProductLocation())) {
            throw new DisplayableException("cmdline.upgrade.nonExistingPrior", arguments.getSourceProductLocation());
        }
    }

    /**
     * The second argument is the target root, and the temp path is derived from it.
     * Path.startsWith compares whole name elements, so a source of /a and a temp of /a/tmp fail,
     * while a source of /a and a temp of /ab pass.
     */
    private void validateSourceVsTemp(Path source, Path target) {
        // TEMP and the source must not contain each other
        Path realTemp = UpgradeCommonConstants.tempPath(realPath(target));
        Path realSource = realPath(source);
        if (realTemp.startsWith(realSource) || realSource.startsWith(realTemp)) {
            throw new DisplayableException("cmdline.upgrade.targetCannotBeInsidePrior", target, source);
        }
    }

    /**
     * toRealPath resolves symbolic links and needs the path to exist; its failure is rethrown from
     * get().
     */
    private static Path realPath(Path path) {
        Objects.requireNonNull(path);
        return API.Try(path::toRealPath).get();
    }

    private void logUpgradePlan(Seq<UpgradeStep> enabledSteps) {
        logger.localized("cmdline.upgrade.upgradePlan.steps");
        // Each plan line is logged on its own.
        upgradePlan(enabledSteps).forEach(logger::info);
    }

    private Seq<UpgradeStep> findEnabledSteps(ProductInfo source, ProductInfo target) {
        // Products are checked before versions, so a product mismatch is reported even when the
        // versions are also wrong.
        validateProducts(source.getProduct(), target.getProduct());
        validateVersions(source.getVersion(), target.getVersion());

        return repository.findApplicable(source, target, arguments.stepFilter());
    }

    private void validateVersions(@NotNull Version source, @NotNull Version target) {
        // Without permission for equal versions, source 2.0 and target 2.0 give compareTo 0, which
        // is not below 0, so this throws; with permission it passes. A newer source throws in both
        // cases.
        final boolean valid = arguments.areSameVersionsAllowed() ? source.compareTo(target) <= 0 : source.compareTo(target) < 0;
        if (!valid) {
            throw new DisplayableException("cmdline.upgrade.priorMustBeOlder", source, target);
        }
    }

    private void validateProducts(Product source, Product target) {
        if (source != target) {
            throw new DisplayableException("cmdline.upgrade.invalidProduct", target, source);
        }
    }

    private void runSteps(Seq<UpgradeStep> enabledSteps, Installation source, Installation target) {
        // The callback binds the temp installation as the source for every step.
        stepExecutor.executeAll(enabledSteps.asJava(), step -> execute(source, target, step));
    }

    private Seq<String> upgradePlan(Seq<UpgradeStep> enabledSteps) {
        // zipWithIndex counts from 0, hence index + 1 in the header. Each step yields four lines:
        // the header, a dash underline as long as the header, the description and a blank line, so
        // three steps give twelve lines.
        return enabledSteps.zipWithIndex().flatMap(t -> {
            Integer index = t._2;
            UpgradeStep step = t._1;

            final String header = bundle.message("cmdline.upgrade.upgradePlan.stepNOfM", index + 1, enabledSteps.size(), step.name());
            return API.List(
                    header,
                    Strings.repeat("-", header.length()),
                    step.description(),
                    ""
            );
        });
    }

    private void execute(Installation source, Installation target, UpgradeStep step) {
        // Modules are processed in reverse order, and each gets its own context for this step.
        source.modules().reverse()
                .map(module -> UpgradeContextImpl.createUpgradeContext(source, target, module))
                .forEach(context -> executeUpgradeStepOnModule(context, step));
    }

    /**
     * Executes the given UpgradeStep on the given module.
     * If the step experiences an error, an error is logged, and the execution
     * continues onto the next module.
     * <p>
     * If the product does not contain the module folder specified, a warning
     * is logged, and the module is skipped.
     */
    private void executeUpgradeStepOnModule(UpgradeContext context, UpgradeStep step) {
        // A module without a directory gets a warning and is skipped instead of failing the step.
        if (Files.isDirectory(context.getModuleRoot())) {
            try {
                step.execute(context, logger, config);
            } catch (Exception e) {
                logger.error(
                        bundle.message("cmdline.upgrade.module.failed",
                                context.getModuleRoot(),
                                context.oldProduct().codeAndVersion(),
                                context.newProduct().codeAndVersion()),
                        e
                );
            }
        } else {
            logger.warning(bundle.message("cmdline.upgrade.module.skipped", context.getModuleRoot()));
        }
    }

}
