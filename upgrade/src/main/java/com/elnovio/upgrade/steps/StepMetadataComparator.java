/*
 * Builds the order in which step metadata is listed: each key counts only when all earlier keys
 * tie, absent values come first, and false comes before true.
 */
package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.common.version.Version;

import java.util.Comparator;
import java.util.function.Function;

public final class StepMetadataComparator {

	private StepMetadataComparator() {
	}

	public static Comparator<StepMetadata> stepMetadataComparator() {
		// Since false sorts before true, a step named ReformatXml comes after every other step,
		// even one with a later since-version.
		return comparing(m -> m.name().equals("ReformatXml"))
				.thenComparing(m -> m.sinceTargetVersionInclusive().orElse(null), nullSafe())
				.thenComparing(m -> m.untilTargetVersionExclusive().orElse(null), nullSafe())
				.thenComparing(m -> m.product().isPresent())
				.thenComparing(StepMetadata::name)
				.thenComparing(StepMetadata::className);
	}

	private static Comparator<StepMetadata> comparing(Function<StepMetadata, Boolean> keyExtractor) {
		return Comparator.comparing(keyExtractor, nullSafe());
	}

	private static <T extends Comparable<T>> Comparator<T> nullSafe() {
		return Comparator.nullsFirst(Comparator.naturalOrder());
	}
}
