/*
 * Turns step metadata into runnable step objects. find takes all metadata from the wrapped
 * repository, orders it with StepMetadataComparator, keeps what the predicate accepts and builds
 * each step through reflection, so the returned steps follow the comparator order.
 */
package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.steps.infrastructure.OverridingOwnerRepository;

import io.vavr.API;
import io.vavr.Predicates;
import io.vavr.collection.Seq;
import io.vavr.control.Try;

import java.lang.reflect.Constructor;
import java.util.function.Predicate;

import javax.inject.Inject;

public class UpgradeSteps implements UpgradeStepsRepository {

	private final StepsRepository stepsRepository;

	@Inject
	public UpgradeSteps(StepsRepository stepsRepository) {
		// When a custom step has the same name as a Elnovio step, the wrapper lets the custom
		// step replace it.
		this.stepsRepository = new OverridingOwnerRepository(stepsRepository);
	}

	@Override
	public Seq<UpgradeStep> find(final Predicate<StepMetadata> predicate) {
		// A single class that cannot be loaded or built makes the whole call fail, through the
		// exception from createStep.
		return stepsRepository.findAll().sorted(StepMetadataComparator.stepMetadataComparator()).filter(predicate).map(this::createStep);
	}

	private UpgradeStep createStep(StepMetadata metadata) {
		// The class must declare a constructor that takes exactly one StepMetadata; failures in
		// loading, lookup, construction and the cast all end in one RuntimeException that names
		// the step.
		return API.Try(() -> Class.forName(metadata.className()))
				.flatMap(type -> findConstructor(type, StepMetadata.class))
				.mapTry(constructor -> constructor.newInstance(metadata))
				.mapTry(UpgradeStep.class::cast)
				.getOrElseThrow(t -> new RuntimeException("Could not create step " + metadata.name(), t));
	}

	private static Try<Constructor<?>> findConstructor(Class<?> type, Class<?>... argumentTypes) {
		// Parameter types are compared element by element, and setAccessible lets non-public
		// constructors, such as the package-private one of ReformatXmlUpgradeStep, be called.
		return API.Array(type.getDeclaredConstructors())
				.find(c -> API.Array(c.getParameterTypes()).equals(API.Array(argumentTypes)))
				.peek(c -> c.setAccessible(true))
				.toTry()
				.mapFailure(
						API.Case(API.$(Predicates.instanceOf(Exception.class)),
								() -> new RuntimeException(missingConstructor(type))));
	}

	private static String missingConstructor(Class<?> type) {
		return String.format("%s should have a constructor or that accepts %s", type, StepMetadata.class);
	}
}
