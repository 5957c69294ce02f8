/*
 * Lists the built-in pre-upgrade steps. Each step has a group number, a first and a last
 * applicable source release, and optionally the products it is limited to. The enum's own name()
 * fulfils PreupgradeStep.name(), so the constant name is the step name that UpgradeAnalyzers turns
 * into an analyzer class name. Steps given no product list apply to every Product.
 */
package com.elnovio.upgrade.common.protocol;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.products.Release;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum PreupgradeSteps implements PreupgradeStep {
    /**
     * Group 0, and the only step whose range runs up to LATEST.
     */
    Normalize                   ( 0                          , Release.EARLIEST, Release.LATEST),
    // Group 1
    CaseSensitivity             ( 1                          , Release.EARLIEST, Release.EMERALD),
    /**
     * Ends at DIAMOND, as do KeywordsCaseSensitivity and CollectionsSignatureChange, so none of
     * these three applies to a source release after DIAMOND.
     */
    SortByAttributeCaseSensitivity(1                         , Release.EARLIEST, Release.DIAMOND),
    KeywordsCaseSensitivity     ( 1                          , Release.EARLIEST, Release.DIAMOND),
    // Group 2
    FixInequalityOperator       ( 2                          , Release.EARLIEST, Release.EMERALD),
    CurrentLocation             ( 2                          , Release.EARLIEST, Release.EMERALD),
    PcfBooleanLiteralCase       ( 2                          , Release.EARLIEST, Release.EMERALD),
    RelativeImports             ( 2                          , Release.EARLIEST, Release.EMERALD),
    CollectionsSignatureChange  ( 2                          , Release.EARLIEST, Release.DIAMOND),
    DirectTypeAccessInfo        ( 2                          , Release.EARLIEST, Release.EMERALD),
    FindToQuery                 ( 2                          , Release.EARLIEST, Release.EMERALD),
    IntSubtypeTypekey           ( 2                          , Release.EARLIEST, Release.EMERALD),
    Wildcards                   ( 2                          , Release.EARLIEST, Release.EMERALD),
    JavaStyleConstructor        ( 2                          , Release.EARLIEST, Release.EMERALD),
    EntityLoaders               ( 2                          , Release.EARLIEST, Release.EMERALD),
    UsesLocation                ( 2                          , Release.EARLIEST, Release.EMERALD),
    GxModelXmlTypeAttribute     ( 2                          , Release.EARLIEST, Release.EMERALD),
    ExpansionOperator           ( 2                          , Release.EARLIEST, Release.EMERALD),
    ExternalEntityCoercion      ( 2                          , Release.EARLIEST, Release.EMERALD),
    /**
     * Starts at DIAMOND, so source releases before it skip this step; XmlApi starts there too.
     */
    JavaStyleCast               ( 2                          , Release.DIAMOND,  Release.EMERALD),
    ExceptUnless                ( 2                          , Release.EARLIEST, Release.EMERALD),
    EntityBeanPath              ( 2                          , Release.EARLIEST, Release.EMERALD),
    // Group 3
    BuiltinTypes                ( 3                          , Release.EARLIEST, Release.EMERALD),
    /**
     * Group 4; it is the only step with that number.
     */
    QueryToQueryBeanResult      ( 4                          , Release.EARLIEST, Release.EMERALD),

    // Destructive group
    PersistenceKey              ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),
    XmlPackageCaseSensitivity   ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),

    /**
     * The only step limited to a single product, CC, and it applies only from source release
     * CARBON onward.
     */
    ClaimSnapshot               ( DESTRUCTIVE_GROUP          , Release.CARBON,   Release.EMERALD, Product.CC),
    CoercionsRemoval            ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),
    DisplayKey                  ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),

    XmlApi                      ( DESTRUCTIVE_GROUP          , Release.DIAMOND,  Release.EMERALD),
    ExistsExpression            ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),
    QueryBlockSyntax            ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD),
    ObsoleteLoggingApi          ( DESTRUCTIVE_GROUP          , Release.EARLIEST, Release.EMERALD);

    PreupgradeSteps(int group, Release firstApplicableRelease, Release lastApplicableRelease, Product... applicableProducts) {
        _group = group;
        _firstApplicableRelease = firstApplicableRelease;
        _lastApplicableRelease = lastApplicableRelease;
        // An empty varargs list, as most constants pass, is replaced by all Product values.
        List<Product> applicableProductList = Arrays.asList(
            applicableProducts.length > 0
                ? applicableProducts
                : Product.values()
        );
        // The HashSet drops duplicate products, and the unmodifiable wrapper means callers of
        // products() cannot change a step's set.
        _applicableProducts = Collections.unmodifiableSet(new HashSet<Product>(applicableProductList));
    }

    @Override
    public int group() {
        return _group;
    }

    @Override
    public Release firstApplicableRelease() {
        return _firstApplicableRelease;
    }

    @Override
    public Release lastApplicableRelease() {
        return _lastApplicableRelease;
    }

    @Override
    public Set<Product> products() {
        return _applicableProducts;
    }

    private final int _group;
    private final Release _firstApplicableRelease;
    private final Release _lastApplicableRelease;
    private final Set<Product> _applicableProducts;

}
