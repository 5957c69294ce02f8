/*
 * Small stream helpers: one concatenates any number of streams in argument order, the other
 * reduces a stream to its single distinct non-null value.
 */
package com.elnovio.upgrade.smartmerge.merge;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class StreamUtil {

    @SafeVarargs
    @NotNull
    public static <T> Stream<T> concat(Stream<T>... streams) {
        // flatMap with identity walks the streams one after another, in argument order.
        return Stream.of(streams).flatMap(Function.identity());
    }

    @NotNull
    public static <T> Optional<T> getSingleUniqueElement(Stream<T> stream) {
        Optional<T> firstNonNullElement = Optional.empty();
        for (T element : (Iterable<T>) stream::iterator) {
            if (element == null) {
                continue;
            }
            if (!firstNonNullElement.isPresent()) {
                firstNonNullElement = Optional.of(element);
            } else if (!element.equals(firstNonNullElement.get())) {
                return Optional.empty();
            }
        }
        return firstNonNullElement;
    }

}
