package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.products.versions.ProductInfo;

import io.vavr.collection.Seq;

import java.util.function.Predicate;

/**
 * A set of upgrade steps that can be searched by their metadata.
 */
public interface UpgradeStepsRepository {

    /**
     * @return names of the upgrade steps matching the filter
     */
    default Seq<String> upgradeStepNames(Predicate<StepMetadata> filter) {
        return find(filter).map(UpgradeStep::name);
    }

    Seq<UpgradeStep> find(Predicate<StepMetadata> filter);

    default Seq<UpgradeStep> findApplicable(ProductInfo source, ProductInfo target, Predicate<StepMetadata> filter) {
        // The caller's filter is tested first; since, until and product applicability for this
        // source and target is added to it.
        return find(filter.and(StepMetadata.applicable(source, target)));
    }
}
