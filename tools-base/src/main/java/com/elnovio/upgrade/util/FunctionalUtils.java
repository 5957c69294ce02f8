package com.elnovio.upgrade.util;

import io.vavr.CheckedFunction0;
import io.vavr.CheckedRunnable;
import io.vavr.Tuple2;
import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class FunctionalUtils {

    public static Runnable uncheckedRunnable(CheckedRunnable runnable) {
        // unchecked() rethrows checked exceptions from the runnable without declaring them.
        return () -> runnableFunction(runnable).unchecked().apply();
    }

    public static <T> CheckedFunction0<T> runnableFunction(CheckedRunnable r) {
        // The intersection cast makes the lambda serializable. The result is always null.
        return (CheckedFunction0 & Serializable) () -> {
            r.run();
            return null;
        };
    }

    public static <T> Option<T> maybeCast(Class<T> type, Object value) {
        // A null value, or one not of the given type, gives none.
        return Option.of(value).filter(type::isInstance).map(type::cast);
    }

    public static void nothing() {
    }

    /**
     * Consumer that does nothing; marks an intentionally empty action.
     */
    @SuppressWarnings("unused")
    public static <T> void nothing(T ignored) {
    }

    /**
     * Provides a "common ancestor" that works similarly to a longest common prefix.
     * <p>
     * The ancestor chains of both nodes are compared from the root; the deepest pair whose keys are equal gives
     * the result.
     *
     * @param file1  A node of the tree. This method will find a common ancestor of this node and {@code file2}.
     * @param file2  A node of the tree. This method will find a common ancestor of this node and {@code file1}.
     * @param parent A function that provides the parent of a node, or none for the root.
     * @param key    A function whose results are compared to decide whether two ancestors are the same.
     * @return The common ancestor, taken from the ancestors of {@code file1}, or none if there is none.
     */
    public static <T> Option<T> commonAncestor(T file1, T file2, Function<T, Option<T>> parent, Function<T, ?> key) {
        // zip stops at the shorter chain. Every equal pair is kept and the last one wins, so a
        // pair that matches after a mismatch still counts. Example: chains root/a/b and root/x/b
        // give b, taken from file1.
        return ancestors(file1, parent).zip(ancestors(file2, parent))
            .filter(tuple -> Objects.equals(tuple.map1(key)._1, tuple.map2(key)._2))
            .map(Tuple2::_1)
            .lastOption();
    }

    private static <T> Seq<T> ancestors(@NotNull T leaf, Function<T, Option<T>> parent) {
        // A parent of none becomes null, which ends the chain, so nodes themselves must be
        // non-null.
        return Stream.iterate(leaf, x -> parent.apply(x).getOrNull())
            .takeWhile(Objects::nonNull)
            .reverse(); // root first, so that two ancestor chains are aligned from the root when zipped
    }
}
