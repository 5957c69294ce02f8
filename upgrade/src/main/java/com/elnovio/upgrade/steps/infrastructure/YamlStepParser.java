/*
 * Turns one step YAML resource into YamlStepMetadata. The resource path gives the step name and
 * owner, and the YAML root map gives the reserved settings. Every other top-level key becomes a
 * step parameter, converted recursively by toParameters.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.steps.Owner;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.general.pl.TransformDocumentUpgradeStep;

import io.vavr.API;
import io.vavr.Predicates;
import io.vavr.collection.CharSeq;
import io.vavr.collection.HashMap;
import io.vavr.collection.Set;
import io.vavr.collection.Vector;
import io.vavr.control.Option;

import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.snakeyaml.engine.v1.api.Load;
import org.snakeyaml.engine.v1.api.LoadSettingsBuilder;

class YamlStepParser implements StepParser {

    /**
     * Used when the YAML has no class key, so plain definitions become
     * TransformDocumentUpgradeStep instances.
     */
    private static final String DEFAULT_CLASS = TransformDocumentUpgradeStep.class.getName();

    @Override
    public StepMetadata parse(InputStream is, String loadedFrom) {
        // For example, ".../steps/elnovio/rename-entity.step.yaml" gives "rename-entity", then
        // the name "RenameEntity", with owner Elnovio. Only hyphens split words, so underscores
        // stay in the name.
        String snakeCaseName = pathToName(loadedFrom);
        Owner packageOwner = getPackageOwner(loadedFrom);
        String name = snakeToCamelCase(snakeCaseName);
        java.util.Map<?, ?> yamlMap = loadYaml(is);
        return parseStep(yamlMap, name, packageOwner);
    }

    private static Owner getPackageOwner(String loadedFrom) {
        // This is a substring test, so "steps/elnovio" anywhere in the path means Elnovio.
        // Every other path is Custom.
        return loadedFrom.contains("steps/elnovio") ? Owner.Elnovio : Owner.Custom;
    }

    private static String pathToName(String resourcePath) {
        // Keeps the last path segment up to its first dot and lowercases it, so
        // "Rename-Entity.step.yaml" gives "rename-entity"; because lowercasing comes first,
        // "renameEntity.step.yaml" ends as "Renameentity".
        return API.CharSeq(resourcePath).split("/").last()
                .split("\\.").head()
                .mkString().toLowerCase();
    }

    private static String snakeToCamelCase(String snakeCase) {
        return API.CharSeq(snakeCase)
                .split("-")
                .map(YamlStepParser::firstToUpper)
                .mkString();
    }

    private static String firstToUpper(CharSeq seq) {
        // An empty segment, as between the hyphens of "a--b", gives "", so that example yields
        // "AB".
        return seq.headOption()
                .map(Character::toUpperCase)
                .map(f -> f + seq.tail().mkString())
                .getOrElse("");
    }

    private static java.util.Map<?, ?> loadYaml(InputStream stream) {
        // The root must be a YAML mapping; a list or scalar root fails the cast with
        // ClassCastException.
        return (java.util.Map<?, ?>) new Load(new LoadSettingsBuilder().build()).loadFromInputStream(stream);
    }

    private static StepMetadata parseStep(final java.util.Map<?, ?> map, String name, Owner owner) {
        // Keys not listed here, including one called name, become parameters; the step name comes
        // from the path, not from the YAML.
        Set<String> reservedKeys = API.Set("class", "description", "targetVersion", "targetVersionUntil", "product",
                "owner", "enabled");
        java.util.Map<?, ?> withoutReservedKeys = HashMap.ofAll(map).mapKeys(Object::toString).removeAll(reservedKeys)
                .toJavaMap();
        return YamlStepMetadata.Builder.yamlStepMetadata()
                .withClassName(get(map, "class").getOrElse(DEFAULT_CLASS))
                .withName(name)
                .withDescription(require(map, "description"))
                .withTargetVersion(nullable(map, "targetVersion"))
                .withTargetVersionUntil(nullable(map, "targetVersionUntil"))
                .withProduct(get(map, "product").map(Product::valueOf).getOrNull())
                .withParameters(toParameters(withoutReservedKeys))
                .withOwner(owner)
                .withDisabled("false".equalsIgnoreCase(nullable(map, "enabled")))
                .build();
    }

    private static String nullable(final java.util.Map<?, ?> map, String key) {
        return get(map, key).getOrNull();
    }

    private static String require(final java.util.Map<?, ?> map, String key) {
        return get(map, key)
                .getOrElseThrow(() -> new RuntimeException("required property " + key + " is missing in " + map));
    }

    private static Option<String> get(final java.util.Map<?, ?> map, String key) {
        return Option.of(map.get(key))
                .map(Object::toString)
                .map(String::trim);
    }

    private static StepParameters toParameters(Object val) {
        // Value types with no case here, such as numbers or booleans, make vavr's Match throw
        // MatchError; lists and maps recurse, and map keys are turned into strings.
        return API.Match(val).of(
                API.Case(API.$(Predicates.isNull()), v -> StepParameters.EMPTY),
                API.Case(API.$(Predicates.instanceOf(String.class)), (Function<String, StepParameters>) StepParameters::param),
                API.Case(API.$(Predicates.instanceOf(List.class)), YamlStepParser::listParams),
                API.Case(API.$(Predicates.instanceOf(java.util.Map.class)), YamlStepParser::mapParams));
    }

    private static StepParameters listParams(List<?> list) {
        return StepParameters.params(Vector.ofAll(list).map(YamlStepParser::toParameters));
    }

    private static StepParameters mapParams(java.util.Map<?,?> map) {
        return StepParameters.params(HashMap.ofAll(map).mapKeys(Object::toString).mapValues(YamlStepParser::toParameters));
    }
}
