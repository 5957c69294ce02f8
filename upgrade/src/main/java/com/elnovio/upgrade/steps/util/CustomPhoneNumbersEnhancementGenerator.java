/*
 * Writes one enhancement source file per entity from its phone column names, rendering a mustache
 * template through the context's TemplateEngine. generateEnhancements skips entities whose file
 * already exists and records the names it wrote in this instance's set. deleteEnhancements
 * consults that set, so it only undoes work done earlier by the same instance.
 */
package com.elnovio.upgrade.steps.util;

import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public class CustomPhoneNumbersEnhancementGenerator {
    private static final String TEMPLATE = "com/elnovio/upgrade/steps/templates/CustomPhoneNumbersEnhancement.mustache";
    private final Module module;
    private final UpgradeStepLogger logger;
    private final UpgradeContext context;
    /**
     * Entity names whose enhancement file this instance wrote; a plain HashSet, filled during
     * generateEnhancements.
     */
    private final Set<String> generated = new HashSet<>();

    public CustomPhoneNumbersEnhancementGenerator(UpgradeContext context, UpgradeStepLogger logger) {
        this.context = context;
        this.module = context.getModule();
        this.logger = logger;
    }

    public void generateEnhancements(Map<String, List<Element>> entityPhoneElements) {
        entityPhoneElements.forEach((entityName, elements) -> {
            final Path enhancementPath = getEnhancementPath(entityName);

            // An existing file is left untouched and not recorded, so a later deleteEnhancements
            // will not remove it.
            if (!Files.exists(enhancementPath)) {
                generate(enhancementPath, getEnhancementBody(entityName, columnNames(elements)));
                generated.add(entityName);
            }
        });
    }

    @NotNull
    private static List<String> columnNames(List<Element> elements) {
        // A column without a name attribute contributes an empty string, because DOM getAttribute
        // returns "" when absent.
        return elements.stream()
                .map(column -> column.getAttribute("name"))
                .collect(Collectors.toList());
    }

    @NotNull
    private String getEnhancementBody(String entityName, List<String> columns) {
        TemplateEngine templateEngine = context.requireService(TemplateEngine.class);
        // This local map shadows the context field; the template receives the fixed prefix "GWU",
        // the entity name and its list of phone column names.
        Map<String, Object> context = ImmutableMap.of(
                "prefix", "GWU",
                "entity", entityName,
                "phoneColumns", columns
        );

        return templateEngine.render(TEMPLATE, context);
    }

    private void generate(Path enhancementPath, String body) {
        UpgradeCoreFileUtil.write(enhancementPath, body);

        logger.info("Created an enhancement '%s'", module.relativize(enhancementPath));
    }

    public void deleteEnhancements(Set<String> entities) {
        // Deletes only the enhancements that this generator created; existing ones are kept.
        entities.stream().filter(generated::contains).forEach(entity -> UpgradeCoreFileUtil.delete(getEnhancementPath(entity)));
    }

    @NotNull
    private Path getEnhancementPath(String entityName) {
        // For entity Contact this gives gsrc/gw/api/phone/enhancements/Ex_ContactEnhancement.gsx.
        return module.resolve("gsrc/gw/api/phone/enhancements/Ex_" + entityName + "Enhancement.gsx");
    }
}
