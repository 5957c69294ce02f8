package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.products.versions.ProductInfo;

import io.vavr.collection.CharSeq;

import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public interface StepMetadata {

    @NotNull String className();

    /**
     * @return short name for easy reference and selection
     */
    @NotNull String name();

    /**
     * Step description
     */
    @NotNull
    String description();

    /**
     * Step description prefixed with the name of the product it belongs to
     */
    @NotNull
    default String descriptionWithProduct() {
        // With no product declared and description "Rename fields", this yields "[PL] Rename
        // fields".
        return String.format("[%s] %s", productName(), description());
    }

    // Restricts when step is applicable for given source -> target upgrades.

    @NotNull
    String targetVersion();

    /**
     * Specifies lower bound for target version (inclusive). Applicable if source < since and target >= since
     *
     * @return empty if not provided
     */
    @NotNull
    Optional<Version> sinceTargetVersionInclusive();

    /**
     * Specifies upper bound for target version (exclusive). Applicable if target < until
     *
     * @return empty if not provided
     */
    @NotNull
    Optional<Version> untilTargetVersionExclusive();

    /**
     * Specifies particular product which steps are applicable for.
     *
     * @return empty if not provided
     */
    @NotNull
    Optional<Product> product();

    /**
     * @return product name from product() declaration, or "PL" if none is declared
     */
    default String productName() {
        return product().map(Product::name).orElse("PL");
    }

    /**
     * @return free-form parameters of the step
     */
    @NotNull
    StepParameters getParameters();

    @NotNull
    StepMetadata withName(String name);

    // Ownership mark

    @NotNull
    StepMetadata withOwner(Owner owner);

    @NotNull
    Owner owner();

    // If true, then this step must not be executed
    boolean disabled();

    /**
     * Keeps the last dot-separated segment and drops one trailing "UpgradeStep";
     * "a.b.RenameUpgradeStep" gives "Rename", and null gives "".
     */
    static String nameFromClassName(String className) {
        return className == null ? "" : CharSeq.of(className)
                .split("\\.")
                .last()
                .replaceFirst("UpgradeStep$", "")
                .mkString();
    }

    /**
     * @return predicate that holds when the since bound, the until bound and the product (each only if declared)
     * all match the given source and target
     */
    static Predicate<StepMetadata> applicable(ProductInfo source, ProductInfo target) {
        // Each undeclared bound or product becomes an always-true predicate, so metadata that
        // declares none of them applies to every upgrade.
        return m -> m.sinceTargetVersionInclusive().map(StepMetadata::buildVersionMatches).orElse((x, y) -> true)
                .and(m.untilTargetVersionExclusive().map(StepMetadata::targetVersionLessThan).orElse((x, y) -> true))
                .and(m.product().map(StepMetadata::productIs).orElse((x, y) -> true))
                .test(source, target);
    }

    static BiPredicate<ProductInfo, ProductInfo> targetVersionLessThan(Version version) {
        // Only the target version is checked; with until 10.0, target 9.5 passes and target 10.0
        // fails.
        return (source, target) -> target.getVersion().compareTo(version) < 0;
    }

    static BiPredicate<ProductInfo, ProductInfo> productIs(@NotNull Product product) {
        // Compares the source product only; the target's product is ignored.
        return (source, target) -> source.getProduct() == product;
    }


    /**
     * @param version - key version
     * @return predicate for ProductInfo with condition: Source < Version <= Target, or Source == Version == Target
     */
    @NotNull
    static BiPredicate<ProductInfo, ProductInfo> buildVersionMatches(@NotNull Version version) {
        // With version 10.0: 9.0 to 10.0 and 9.0 to 11.0 match, 10.0 to 10.0 matches, but 10.0 to
        // 11.0 and 8.0 to 9.0 do not.
        return (source, target) ->
                (source.getVersion().compareTo(version) < 0 && target.getVersion().compareTo(version) >= 0)
                ||
                (source.getVersion().compareTo(version) == 0 && target.getVersion().compareTo(version) == 0);
    }
}
