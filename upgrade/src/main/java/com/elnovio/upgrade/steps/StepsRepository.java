/*
 * Source of all step metadata; UpgradeSteps reads it through findAll.
 */
package com.elnovio.upgrade.steps;

import io.vavr.collection.Seq;

public interface StepsRepository {

	Seq<StepMetadata> findAll();
}
