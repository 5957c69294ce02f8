/*
 * Ready-made filters for UpgradeSteps.find; withOwner(Owner.Custom) misses custom steps that
 * OverridingOwnerRepository re-owned to Overriding.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.elnovio.upgrade.steps.Owner;
import com.elnovio.upgrade.steps.StepMetadata;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public final class StepMetadataPredicate {

	private StepMetadataPredicate() {}

	@NotNull
	public static Predicate<StepMetadata> all() {
		return (sm) -> true;
	}

	@NotNull
	public static Predicate<StepMetadata> withOwner(Owner owner) {
		return (sm) -> sm.owner().equals(owner);
	}
}
