/*
 * Finds script parameters declared in a customer module's ScriptParameters.xml whose names appear
 * in no base module, maps each declared ParamType to a Java type through the step's typesMap
 * parameter, and passes the result to ScriptParametersEnhancementGenerator to write an enhancement
 * file. execute first checks that the module is customer configuration. getScriptParameters then
 * reads every base module, reads the customer file and keeps only the names unique to the customer
 * side. On a dry run the enhancement path is deleted right after generation. Read failures are
 * logged through memoized functions, so a message repeats at most once per logger, and an
 * unreadable file counts as an empty map.
 */
package com.elnovio.upgrade.steps.granite.pl;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.FileUtils;
import com.elnovio.upgrade.steps.util.ScriptParametersEnhancementGenerator;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;

import io.vavr.API;
import io.vavr.Function2;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads script parameters from the customer ScriptParameters.xml file that do not exist in the base configuration
 * and generates an enhancement for them.
 *
 * The default types mapping can be overridden in steps/custom/script-parameters-enhancement.step.yaml.
 */
public class ScriptParametersEnhancementUpgradeStep extends BaseUpgradeStep {
    private static final String PARAM_TYPE = "ParamType";
    private static final String PARAM_NAME = "ParamName";
    private static final String SCRIPT_PARAMETERS = "config/resources/ScriptParameters.xml";
    private static final String STEP_CONFIG = "steps/custom/script-parameters-enhancement.step.yaml";

    /**
     * Instance field initializer, so it runs after super(metadata) has set the metadata that
     * parseMap reads; keys are ParamType values and values are Java type names.
     */
    private final Map<String, String> PARAM_TYPE_TO_JAVA_TYPE = parseMap();
    // Memoized, so the same message is printed to the log only once per logger
    private static final Function2<UpgradeStepLogger, String, ?> logOnce = API.Function((UpgradeStepLogger logger, String msg) -> logInfo(logger, msg)).memoized();
    /**
     * Error counterpart of logOnce: a repeated (logger, message) pair hits the memo cache and is
     * not logged again.
     */
    private static final Function2<UpgradeStepLogger, String, ?> logOnceError = API.Function((UpgradeStepLogger logger, String msg) -> logError(logger, msg)).memoized();

    /**
     * Returns null only because Function2 needs a result; the cached value is never used.
     */
    private static Object logInfo(UpgradeStepLogger logger, String msg) {
        logger.info(msg);

        return null;
    }
    private static Object logError(UpgradeStepLogger logger, String msg) {
        // The message goes in as an argument to "%s", so any percent signs in it are not read as
        // format directives.
        logger.error("%s", msg);

        return null;
    }

    protected ScriptParametersEnhancementUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(final @NotNull UpgradeContext context, final @NotNull UpgradeStepLogger logger, final @NotNull UpgradeStepsConfig config) {
        Module module = context.getModule();

        // Non-customer modules are skipped entirely, so nothing is generated for them.
        if (FileUtils.isCustomerConfiguration(module)) {
            Map<String, String> scriptParameters = getScriptParameters(context, module.resolve(SCRIPT_PARAMETERS), logger);

            // No generator is created, and nothing is written or deleted, when every customer
            // parameter already exists in base.
            if (!scriptParameters.isEmpty()) {
                ScriptParametersEnhancementGenerator generator = new ScriptParametersEnhancementGenerator(context, logger);
                generator.generateEnhancement(scriptParameters);

                // for dry run we delete the enhancement
                if (config.isDryRun()) {
                    generator.deleteEnhancement();
                }
            }
        }
    }

    /**
     * Step 1 - Collects script parameters from the base among all modules.
     * Step 2 - Collects script parameters from customer configuration.
     * Step 3 - Removes all script parameters from the customer list which exist in base.
     *
     * @return remaining script parameters from the customer configuration with name: javaType
     */
    private Map<String, String> getScriptParameters(final @NotNull UpgradeContext context, Path scriptParametersPath, UpgradeStepLogger logger) {
        // Base parameters are gathered from all base modules of the source, not just the one
        // matching this module.
        Map<String, String> oldBaseParamNamesAndTypes = oldBaseParamNamesAndTypes(context, logger);

        Map<String, String> customParamNamesAndTypes = paramNamesAndTypes(context.getModule(), scriptParametersPath, logger);

        return filterOutScriptParametersThatExistInBase(oldBaseParamNamesAndTypes, customParamNamesAndTypes);
    }

    private Map<String, String> filterOutScriptParametersThatExistInBase(Map<String, String> oldBaseParamNamesAndTypes,
                                                                         Map<String, String> customParamNamesAndTypes) {
        // entriesOnlyOnRight keeps keys absent from the base map; a name present in both with
        // different types lands in entriesDiffering and is dropped too, e.g. base {A:String},
        // custom {A:Integer, B:Boolean} gives {B:Boolean}.
        return Maps.difference(oldBaseParamNamesAndTypes, customParamNamesAndTypes).entriesOnlyOnRight();
    }

    private Map<String, String> oldBaseParamNamesAndTypes(final @NotNull UpgradeContext context, UpgradeStepLogger logger) {
        Map<String, String> paramNamesAndTypes = new ConcurrentHashMap<>();

        context.source()
                .baseModules()
                .forEach(module -> {
                    Path filePath = module.resolve(SCRIPT_PARAMETERS);
                    Map<String, String> map = paramNamesAndTypes(module, filePath, logger);

                    // If two base modules declare the same name, the later one overwrites the
                    // type; only the names matter for the later filtering.
                    paramNamesAndTypes.putAll(map);
                });

        return paramNamesAndTypes;
    }

    private Map<String, String> paramNamesAndTypes(Module module, Path filePath, UpgradeStepLogger logger) {
        try {
            Document document = XmlDomUtil.toXmlDocument(filePath);

            // Packs missing ParamName or ParamType are skipped; the rest become name to Java type,
            // with repeated names resolved by mergeDuplicatedKeys.
            return StreamingXmlUtil.elementsByTagName(document.getDocumentElement(), "ScriptParameterPack")
                    .filter(this::parameterAttributesAreNotEmpty)
                    .collect(Collectors.toMap(k -> k.getAttribute(PARAM_NAME), this::javaType, mergeDuplicatedKeys(logger, module.relativize(filePath))));
        }
        // NoSuchElementException is thrown if the types map doesn't contain a mapping
        catch (IllegalStateException | NoSuchElementException e) {
            // Any exception discards the whole file, so one unmapped ParamType yields an empty map
            // for that module rather than a partial one.
            logOnceError.apply(logger, e.getMessage());
        }
        // filePath can be missing in the module or its content cannot be read
        catch (Exception e) {
            logOnceError.apply(logger, String.format("%s doesn't exist in module: %s or the content cannot be converted", SCRIPT_PARAMETERS, module.getName()));
        }

        // Reached only after an exception; a readable file with no packs returns the empty
        // collected map instead.
        return Collections.emptyMap();
    }

    @NotNull
    private BinaryOperator<String> mergeDuplicatedKeys(UpgradeStepLogger logger, Path filePath) {
        // Keeps the first value seen for a repeated ParamName, e.g. Integer then String gives
        // Integer, and logs the choice once per logger and file path.
        return (typeA, typeB) -> {
            String message = String.format("Duplicated <ScriptParameterPack> node in %s with different types. Will be chosen %s type.", filePath, typeA);
            logOnce.apply(logger, message);

            return typeA;
        };
    }

    /**
     * DOM getAttribute returns an empty string for a missing attribute, so the empty check covers
     * absent attributes.
     */
    private boolean parameterAttributesAreNotEmpty(Element param) {
        return !Strings.isNullOrEmpty(param.getAttribute(PARAM_NAME)) && !Strings.isNullOrEmpty(param.getAttribute(PARAM_TYPE));
    }

    private String javaType(Element param) {
        String paramType = param.getAttribute(PARAM_TYPE);

        // The map lookup returns null for an unknown type, which empties the Optional and throws
        // NoSuchElementException for paramNamesAndTypes to catch.
        return Optional.of(paramType).map(PARAM_TYPE_TO_JAVA_TYPE::get).orElseThrow(() -> new NoSuchElementException(message(paramType)));
    }

    @NotNull
    private String message(String paramType) {
        return SCRIPT_PARAMETERS + " contains " + paramType + " type that is not mapped. " +
                "Please create " + STEP_CONFIG + " to override step with proper mapping. " +
                "See the appropriate DTI file to get a valid mapping value.";
    }

    /**
     * Each entry of the typesMap step parameter maps a ParamType to its Java type, falling back to
     * "String" when the entry carries no value.
     */
    private Map<String, String> parseMap() {
        // fetching `typesMap` param from the step parameters
        Map<String, StepParameters> map = (Map) metadata().getParameters().map().get("typesMap").map();

        return map.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, v -> v.getValue().value().orElse("String")));
    }
}
