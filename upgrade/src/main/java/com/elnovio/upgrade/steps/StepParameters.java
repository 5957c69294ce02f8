/*
 * Models step parameters as a tree in which each node may hold a string value, a child list or a
 * string-keyed child map. The static factories build YamlStepParameters nodes, and the defaults
 * make any part a node does not set read as empty rather than null.
 */
package com.elnovio.upgrade.steps;

import io.vavr.API;
import io.vavr.collection.Map;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Parameters of an upgrade step, holding a value, a list or a map:
 * <pre>
 *                                Map&lt;String, { Value | List | Map }&gt;
 *                                                |
 *                                                + List :: { Value | List | Map }
 *                                                |
 *                                                + Value :: String
 * </pre>
 */
public interface StepParameters {
    /**
     * A node with no value, list or map, which relies entirely on the empty defaults below.
     */
    StepParameters EMPTY = new StepParameters() {
    };

    static StepParameters param(String value) {
        return new YamlStepParameters(value);
    }

    /**
     * Wraps the varargs array in a vavr List so it reaches the Iterable overload; calling params()
     * with no arguments gives a node with an empty list.
     */
    static StepParameters params(StepParameters... params) {
        return params(API.List(params));
    }

    static StepParameters params(Iterable<StepParameters> list) {
        return new YamlStepParameters(list);
    }

    static StepParameters params(Map<String, StepParameters> map) {
        return new YamlStepParameters(map);
    }

    @NotNull
    default Optional<String> value() {
        return Optional.empty();
    }

    @NotNull
    default List<StepParameters> list() {
        return Collections.emptyList();
    }

    @NotNull
    default java.util.Map<String, StepParameters> map() {
        return Collections.emptyMap();
    }
}
