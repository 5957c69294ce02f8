/*
 * Pairs a document-rewriting function with the number of string arguments it expects, so a caller
 * can check a command's argument count before applying it. The static of() method wraps a plain
 * BiFunction into that shape.
 */
package com.elnovio.upgrade.steps.xml;

import com.elnovio.upgrade.steps.util.document.UpgradeDocument;

import io.vavr.collection.Seq;

import java.util.function.BiFunction;

interface Transformation {

    int arity();

    UpgradeDocument<?> accept(UpgradeDocument<?> document, Seq<String> args);

    static Transformation of(int arity, BiFunction<UpgradeDocument<?>, Seq<String>, UpgradeDocument<?>> f) {
        return new Transformation() {
            @Override
            public int arity() {
                return arity;
            }

            @Override
            public UpgradeDocument<?> accept(UpgradeDocument<?> document, Seq<String> args) {
                return f.apply(document, args);
            }
        };
    }
}
