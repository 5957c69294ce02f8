/*
 * Wraps another repository and settles steps that share a name. findAll groups the wrapped
 * metadata by name() and passes each group through updateOwner, so only groups that mix a Custom
 * entry with an entry of the second owner tested in shouldOverride change.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.elnovio.upgrade.steps.Owner;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepsRepository;

import io.vavr.collection.Seq;
import io.vavr.collection.Vector;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class OverridingOwnerRepository implements StepsRepository {

	private StepsRepository repository;

	public OverridingOwnerRepository(StepsRepository repository) {
		this.repository = repository;
	}

	@Override
	public Seq<StepMetadata> findAll() {
		return updateOwners(repository.findAll());
	}

	private Seq<StepMetadata> updateOwners(Seq<StepMetadata> stepMetadata) {
		// For example, a group Foo holding one entry of each owner becomes a single Overriding
		// Foo, while a group Bar holding only a Custom entry is returned unchanged.
		return stepMetadata.groupBy(StepMetadata::name).values().flatMap(this::updateOwner);
	}

	private Seq<StepMetadata> updateOwner(Seq<StepMetadata> seq) {
		return shouldOverride(seq) ? override(seq) : seq;
	}

	/**
	 * If "Foo" comes from both Elnovio and custom, only the custom "Foo" is kept, now owned by
	 * Overriding. The Elnovio "Foo" is dropped.
	 */
	private Seq<@NotNull StepMetadata> override(Seq<StepMetadata> seq) {
		return seq.filter(owner(Owner.Custom)).map(s -> s.withOwner(Owner.Overriding)).collect(Vector.collector());
	}

	private boolean shouldOverride(Seq<StepMetadata> seq) {
		// Both owners must be present, so a group of only Custom entries, even duplicates, stays
		// as is. In a mixed group, every Custom entry is kept and entries of any other owner are
		// dropped.
		return seq.exists(owner(Owner.Custom)) && seq.exists(owner(Owner.Elnovio));
	}

	@NotNull
	private Predicate<StepMetadata> owner(Owner owner) {
		return step -> step.owner() == owner;
	}
}
