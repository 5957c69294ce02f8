/*
 * A concrete parameter node, filled by each public constructor from a string, an iterable or a
 * vavr map, with the other two parts left empty. All three constructors route through one private
 * constructor, which copies the list and map into Java collections so that accessors expose no
 * caller-owned structure.
 */
package com.elnovio.upgrade.steps;

import com.google.common.collect.ImmutableList;

import io.vavr.API;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

final class YamlStepParameters implements StepParameters {

    private final String value;
    private final List<StepParameters> list;
    private final Map<String, StepParameters> map;

    YamlStepParameters(String value) {
        this(value, Collections.emptyList(), API.Map());
    }

    YamlStepParameters(Iterable<StepParameters> list) {
        this(null, list, API.Map());
    }

    YamlStepParameters(io.vavr.collection.Map<String, StepParameters> map) {
        this(null, Collections.emptyList(), map);
    }

    private YamlStepParameters(String value, Iterable<StepParameters> list, io.vavr.collection.Map<String, StepParameters> map) {
        this.value = value;
        // Copying into Guava's ImmutableList detaches the node from the caller's iterable and
        // makes list() read-only; a null element makes copyOf throw.
        this.list = ImmutableList.copyOf(Objects.requireNonNull(list));
        // A null map throws here. The entries are first collected into a sorted vavr map keyed by
        // natural String order, then converted to a java.util.Map.
        this.map = Objects.requireNonNull(map).toSortedMap(Function.identity()).toJavaMap();
    }

    @Override
    @NotNull
    public Optional<String> value() {
        // List and map nodes store null here, so they report an empty Optional, and so does
        // param(null).
        return Optional.ofNullable(this.value);
    }

    @Override
    @NotNull
    public List<StepParameters> list() {
        return this.list;
    }

    @Override
    @NotNull
    public Map<String, StepParameters> map() {
        return this.map;
    }
}
