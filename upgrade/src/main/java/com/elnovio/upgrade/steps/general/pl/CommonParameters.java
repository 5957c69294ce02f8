/*
 * Turns the "fileSets" step parameter into file-set objects. Each present value is looked up as a
 * predefined file set by name. A value that does not resolve becomes a custom file set that uses
 * the value itself as its pattern. Entries with no value are dropped.
 */
package com.elnovio.upgrade.steps.general.pl;

import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepParameters;
import com.elnovio.upgrade.steps.UpgradeStepFileSet;

import io.vavr.control.Try;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CommonParameters {

    public static List<UpgradeStepFileSet> loadFileSets(final StepParameters stepParameters) {
        return valueListByKey(stepParameters, "fileSets")
                .map(CommonParameters::getFileSet)
                .collect(Collectors.toList());
    }

    /**
     * Any exception thrown by valueOf is caught by Try, so a value such as "foo.*\.xml" yields a
     * CustomUpgradeStepFileSet. The cast widens the Try's type so the fallback fits.
     */
    public static UpgradeStepFileSet getFileSet(final String value) {
        return Try.of(() -> value)
                .map(PredefinedUpgradeStepFileSet::valueOf)
                .map(UpgradeStepFileSet.class::cast)
                .getOrElse(() -> new CustomUpgradeStepFileSet(value));
    }

    /**
     * A missing key falls back to StepParameters.EMPTY instead of failing.
     */
    private static Stream<String> valueListByKey(final StepParameters params, final String key) {
        return params.map().getOrDefault(key, StepParameters.EMPTY).list().stream()
                .map(StepParameters::value)
                .filter(Optional::isPresent)
                .map(Optional::get);
    }
}
