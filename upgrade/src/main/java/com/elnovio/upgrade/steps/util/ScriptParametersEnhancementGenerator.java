/*
 * Renders a map of script parameter names to Java types into one fixed enhancement file in the
 * module, using the context's TemplateEngine and a mustache template. generateEnhancement writes
 * only when that file is absent, and deleteEnhancement removes the same path.
 */
package com.elnovio.upgrade.steps.util;

import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class ScriptParametersEnhancementGenerator {
    private static final String TEMPLATE = "com/elnovio/upgrade/steps/templates/Ex_ScriptParametersEnhancement.mustache";
    private static final String SCRIPT_PARAMETERS_ENHANCEMENT = "gsrc/gw/scriptparameter/Ex_ScriptParametersEnhancement.gsx";

    private final UpgradeContext context;
    private final Module module;
    private final UpgradeStepLogger logger;
    private final Path enhancementPath;

    public ScriptParametersEnhancementGenerator(UpgradeContext context, UpgradeStepLogger logger) {
        this.context = context;
        this.module = context.getModule();
        this.logger = logger;
        // Resolved once, so generation and deletion always target the same file.
        this.enhancementPath = module.resolve(SCRIPT_PARAMETERS_ENHANCEMENT);
    }

    public void generateEnhancement(Map<String, String> params) {
        // An existing enhancement is kept and the given params are not written.
        if (!Files.exists(enhancementPath)) {
            save(getBody(params));
        }
    }

    public void deleteEnhancement() {
        UpgradeCoreFileUtil.delete(enhancementPath);
    }

    @NotNull
    private String getBody(Map<String, String> params) {
        TemplateEngine templateEngine = context.requireService(TemplateEngine.class);
        // Each entry exposes a parameter name as key and its Java type as value to the template
        // under "entrySet".
        Map<String, Object> context = ImmutableMap.of(
                "entrySet", params.entrySet()
        );

        return templateEngine.render(TEMPLATE, context);
    }

    private void save(String body) {
        UpgradeCoreFileUtil.write(enhancementPath, body);

        // The log shows the path relative to the module rather than the absolute one.
        logger.info("Created an enhancement '%s'", module.relativize(enhancementPath));
    }
}
