/*
 * Registers entity phone mappers in DefaultPhoneNormalizerPlugin.gs by inserting one add call per
 * entity before return phoneMapper, skipping entities whose call is already there.
 */
package com.elnovio.upgrade.steps.ferrite.pl.phone;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import java.util.Set;
import java.util.stream.Collectors;

import static com.elnovio.upgrade.steps.ferrite.pl.phone.PhoneMappersUtils.normalizeWhitespace;

public class PhonePluginUpgrader {

    private static final String DEFAULT_PHONE_NORMALIZER_PLUGIN = "gsrc/gw/api/phone/DefaultPhoneNormalizerPlugin.gs";
    private static final String RETURN = "return phoneMapper";


    private final Module module;
    private final UpgradeStepLogger logger;
    private final UpgradeStepsConfig config;

    public PhonePluginUpgrader(final Module module, final UpgradeStepLogger logger, final UpgradeStepsConfig config) {
        this.module = module;
        this.logger = logger;
        this.config = config;
    }

    public void upgradePlugin(final Set<String> entities) {
        final UpgradeStepHelper helper = new UpgradeStepHelper(module, logger, config);
        helper.with(content -> upgradeDefaultPlugin(content, entities))
                .upgradeFile(DEFAULT_PHONE_NORMALIZER_PLUGIN);
    }

    /**
     * When every entity is already registered, the replacement is empty, content.contains("") is
     * true and the content comes back unchanged.
     */
    private String upgradeDefaultPlugin(final String content, final Set<String> entities) {
        final String replacement = contentToReplace(content, entities);
        return content.contains(replacement) ? content :
                PhoneMappersUtils.replace(content, RETURN, replacement + RETURN).orElse(content);
    }

    /**
     * Sorting makes the inserted order independent of the Set's iteration order. Example:
     * {Contact, Account} yields the AccountPhoneMappers.addAccountPhoneMappers(phoneMapper) line
     * before the Contact one, each followed by a newline and six spaces, so the next statement
     * starts on its own indented line.
     */
    private String contentToReplace(final String content, final Set<String> entities) {
        return entities.stream()
                .map(this::addPhoneMappersStatement)
                .filter(line -> !normalizeWhitespace(content).contains(normalizeWhitespace(line)))
                .sorted()
                .collect(Collectors.joining());
    }

    private String addPhoneMappersStatement(final String entityName) {
        return entityName + "PhoneMappers.add" + entityName + "PhoneMappers(phoneMapper)\n      ";
    }
}
