/*
 * Adds phone-column rows to each entity's PhoneMappers.gs file under gsrc/gw/api/phone/. For each
 * entity, the file is first rendered from the PhoneMappers mustache template if it does not exist.
 * upgradeMapper then adds a withPhoneColumns row after the EntityPhoneMapper(entity) call for each
 * phone element name not already present. Last, a file created by this call is deleted again in a
 * dry run; these steps run in that order per entity.
 */
package com.elnovio.upgrade.steps.ferrite.pl.phone;

import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.TemplateEngine;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

import static com.elnovio.upgrade.steps.ferrite.pl.phone.PhoneMappersUtils.GSRC_GW_API_PHONE_PATH;
import static com.elnovio.upgrade.steps.ferrite.pl.phone.PhoneMappersUtils.normalizeWhitespace;

public class PhoneMapperUpgrader {

    private static final String MAPPER_SUFFIX = "PhoneMappers.gs";
    private static final String TEMPLATE = "com/elnovio/upgrade/steps/templates/PhoneMappers.mustache";

    private final UpgradeContext context;
    private final Module module;
    private final UpgradeStepLogger logger;
    private final UpgradeStepsConfig config;

    public PhoneMapperUpgrader(final UpgradeContext context, final UpgradeStepLogger logger, final UpgradeStepsConfig config) {
        this.context = context;
        this.module = context.getModule();
        this.logger = logger;
        this.config = config;
    }

    /**
     * Keys are entity names; values are the phone elements whose name attributes become column
     * names.
     */
    public void upgrade(final Map<String, List<Element>> entityPhoneElementsMap) {
        entityPhoneElementsMap
                .forEach(((entity, elements) -> prepareAndUpgradeMapper(elements, entity)));
    }

    private void prepareAndUpgradeMapper(final List<Element> elements, final String entityName) {
        final boolean isCreated = createMapperIfNeeded(entityName);
        upgradeMapper(entityName, getColumnNames(elements));
        deleteEntityMapperIfDryRun(isCreated, entityName);
    }

    /**
     * Returns true only when this call wrote the file, which tells deleteEntityMapperIfDryRun
     * whether it may remove it.
     */
    private boolean createMapperIfNeeded(final String entityName) {
        final Path path = mapperPath(entityName);
        if (!Files.exists(path)) {
            UpgradeCoreFileUtil.write(path, generateMapperBody(entityName));
            logger.info("Created new file '%s'", module.relativize(path));
            return true;
        }
        return false;
    }

    private Path mapperPath(final String entityName) {
        return module.resolve(fileName(entityName));
    }

    /**
     * A mapper that existed before the step is never deleted; one created in a dry run is removed
     * after upgradeMapper has run on it, so the dry run leaves no new file behind.
     */
    private void deleteEntityMapperIfDryRun(boolean isCreated, String entityName) {
        final Path path = mapperPath(entityName);
        if (isCreated && config.isDryRun()) {
            UpgradeCoreFileUtil.delete(path);
        }
    }

    private void upgradeMapper(final String entity, final List<String> columnNames) {
        final UpgradeStepHelper helper = new UpgradeStepHelper(module, logger, config);
        helper.with(content -> upgradeMapperContent(content, entity, columnNames))
                .upgradeFile(fileName(entity));
    }

    private String fileName(final String entityName) {
        return GSRC_GW_API_PHONE_PATH + entityName + MAPPER_SUFFIX;
    }

    /**
     * DOM getAttribute returns an empty string for an element without a name attribute, so such an
     * element still yields a column name.
     */
    private List<String> getColumnNames(final List<Element> elements) {
        return elements.stream()
                .map(element -> element.getAttribute("name"))
                .collect(Collectors.toList());
    }

    /**
     * The matched call text is replaced by the pattern text followed by the new rows; when no row
     * is missing, rowsToAdd is empty and the content is returned unchanged.
     */
    private String upgradeMapperContent(final String content, final String entity, final List<String> columnNames) {
        final String pattern = "EntityPhoneMapper\\(" + entity + "\\)";
        final Optional<String> replacement = rowsToAdd(content, pattern, columnNames);
        return replacement.flatMap(s -> PhoneMappersUtils.replace(content, pattern, s)).orElse(content);
    }

    private String generateMapperBody(final String entityName) {
        return context.requireService(TemplateEngine.class)
                .render(TEMPLATE, ImmutableMap.of("entity" , entityName));
    }

    private Optional<String> rowsToAdd(final String content, final String pattern, final List<String> columnNames) {
        String phoneColumns = phoneColumns(content, columnNames);
        if (!phoneColumns.isEmpty()) {
            return Optional.of(pattern + "\n" + phoneColumns);
        }
        return Optional.empty();
    }

    private String phoneColumns(final String content, final List<String> columnNames) {
        final StringBuilder rows = new StringBuilder();
        columnNames.forEach(columnName -> appendRowIfNeeded(content, rows, columnName));
        removeEmptyLine(rows);
        return rows.toString();
    }

    /**
     * The check ignores all whitespace, so a row already present with other indentation is not
     * added twice. Example: column HomePhone gives .withPhoneColumns("HomePhoneCountry",
     * "HomePhone", "HomePhoneExtension").
     */
    private void appendRowIfNeeded(String content, StringBuilder rows, String columnName) {
        final String row = withPhoneColumns(columnName);
        if (!normalizeWhitespace(content).contains(normalizeWhitespace(row))) {
            rows.append(row).append("\n");
        }
    }

    /**
     * Strips the newline after the last row so the joined rows end without a blank line; an empty
     * builder is left alone.
     */
    private void removeEmptyLine(StringBuilder rows) {
        if (rows.length() > 0) {
            rows.setLength(rows.length() - 1);
        }
    }

    private String withPhoneColumns(final String columnName) {
        return String.format("              .withPhoneColumns(\"%1$sCountry\", \"%1$s\", \"%1$sExtension\")", columnName);
    }
}
