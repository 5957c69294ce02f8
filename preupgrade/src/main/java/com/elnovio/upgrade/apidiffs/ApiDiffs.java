/*
 * Builds every rename entry once, at construction, through RenameApiDiffChangesGenerator fed by
 * the parser. Each query then filters those entries by product and by version, and optionally by
 * rename type. The survivors are returned as an unmodifiable map from old element to new element.
 */
package com.elnovio.upgrade.apidiffs;

import com.elnovio.upgrade.apidiffs.commons.ApiDiffObject;
import com.elnovio.upgrade.apidiffs.commons.ChangedObject;
import com.elnovio.upgrade.apidiffs.commons.CommonApiDiffParams;
import com.elnovio.upgrade.apidiffs.generators.RenameApiDiffChangesGenerator;
import com.elnovio.upgrade.apidiffs.renames.RenameApiDiffObject;
import com.elnovio.upgrade.apidiffs.renames.RenameType;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApiDiffs {

    /**
     * Computed once in the constructor; queries only filter this list and never reparse.
     */
    private List<RenameApiDiffObject> renameApiDiffObjects;
    private ApiDiffTxtFileParser parser;

    private final Product product;
    private final Version version;

    public ApiDiffs(ApiDiffTxtFileParser parser, Product product, Version version) {
        this.parser = parser;
        this.product = product;
        this.version = version;
        // Must follow the parser assignment, because the generator is built from that field.
        this.renameApiDiffObjects = getAllRenameApiDiffObjects();
    }

    public Map<ChangedObject, ChangedObject> getRenameApiDiffObjectsByType(RenameType renameType) {
        return getObjects(renameType);
    }

    public Map<ChangedObject, ChangedObject> getRenameApiDiffObjects() {
        // A null type disables the type filter and also keeps entity properties, since null is not
        // PROPERTY.
        return getObjects(null);
    }

    private Map<ChangedObject, ChangedObject> getObjects(RenameType renameType) {
        // Collectors.toMap throws IllegalStateException when two surviving entries have equal
        // changedFrom objects, as decided by their equals.
        return Collections.unmodifiableMap(renameApiDiffObjects.stream()
                .filter(this::objectMatchProductCode)
                .filter(this::objectMatchProductVersion)
                .filter(renameApiDiffObject -> checkType(renameApiDiffObject, renameType))
                .filter(renameApiDiffObject -> ignoreEntityProperties(renameApiDiffObject, renameType))
                .map(ApiDiffObject::getCommonApiDiffParams)
                .collect(Collectors.toMap(CommonApiDiffParams::getChangedFrom, CommonApiDiffParams::getChangedTo)));
    }

    /**
     * Compares enum names; an entry passes when no type is requested or the names match.
     */
    private boolean checkType(RenameApiDiffObject renameApiDiffObject, RenameType renameType) {
        if (renameType != null &&
                !renameType.name().equals(renameApiDiffObject.getRenameType().name())) {
            return false;
        }

        return true;
    }

    // Property renames on "entity." classes are left out when property renames are requested.
    private boolean ignoreEntityProperties(RenameApiDiffObject renameApiDiffObject, RenameType renameType) {
        // The "entity." prefix is checked on the changedFrom side only.
        return !renameApiDiffObject.getCommonApiDiffParams().getChangedFrom().getContainingClass().startsWith("entity.") ||
                !RenameType.PROPERTY.equals(renameType);
    }

    private List<RenameApiDiffObject> getAllRenameApiDiffObjects() {
        RenameApiDiffChangesGenerator renameApiDiffChangesGenerator = new RenameApiDiffChangesGenerator(parser);
        return renameApiDiffChangesGenerator.createApiDiffObjects();
    }

    /**
     * Entries without a version are excluded; an entry is kept when the configured version
     * compares equal to or greater than it.
     */
    private boolean objectMatchProductVersion(RenameApiDiffObject renameApiDiffObject) {
        return renameApiDiffObject.getCommonApiDiffParams().getVersion().isPresent() &&
                version.compareTo(renameApiDiffObject.getCommonApiDiffParams().getVersion().get()) >= 0;
    }

    /**
     * Entries without a product are excluded; the rest must equal the configured product.
     */
    private boolean objectMatchProductCode(RenameApiDiffObject renameApiDiffObject) {
        return renameApiDiffObject.getCommonApiDiffParams().getProduct().isPresent() &&
                product.equals(renameApiDiffObject.getCommonApiDiffParams().getProduct().get());
    }

}
