/*
 * Chains regex transformations into one TextUpgrader that applies them in argument order, each to
 * the previous one's output.
 */
package com.elnovio.upgrade.steps.util;

import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class RegexUpgrader implements TextUpgrader {
    private final Function<String, String> transformation;

    private RegexUpgrader(final Function<String, String> transformation) {
        this.transformation = transformation;
    }

    public static TextUpgrader regexUpgrader(final RegexTransformation... transformations) {
        // The raw Function cast lets Function::andThen act as the reduce operator. With no
        // transformations there is nothing to reduce, and an IllegalArgumentException is thrown.
        return Stream.of(transformations)
                .map(Function.class::cast)
                .reduce(Function::andThen)
                .<TextUpgrader>map(RegexUpgrader::new)
                .orElseThrow(() -> new IllegalArgumentException("transformations can't be empty"));
    }

    @Override
    public @NotNull String apply(final @NotNull String text) {
        return transformation.apply(text);
    }
}
