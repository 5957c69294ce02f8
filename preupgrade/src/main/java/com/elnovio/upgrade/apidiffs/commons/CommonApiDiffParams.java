/*
 * Holds one parsed entry: the element before and after the change, the optional version and
 * product read from the entry's second line, and its comment. ApiDiffs filters on version and
 * product and keys its maps by changedFrom.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import java.util.Optional;

public class CommonApiDiffParams {
    private ChangedObject changedFrom;
    private ChangedObject changedTo;
    private Optional<Version> version;
    private Optional<Product> product;
    /**
     * Empty string when the entry has no third line.
     */
    private String comment;

    public CommonApiDiffParams(ChangedObject changedFrom, ChangedObject changedTo, Optional<Version> version,
                               Optional<Product> product, String comment) {
        this.changedFrom = changedFrom;
        this.changedTo = changedTo;
        this.version = version;
        this.product = product;
        this.comment = comment;
    }

    public ChangedObject getChangedFrom() {
        return changedFrom;
    }

    public ChangedObject getChangedTo() {
        return changedTo;
    }

    public Optional<Version> getVersion() {
        return version;
    }

    public Optional<Product> getProduct() {
        return product;
    }

    public String getComment() {
        return comment;
    }
}
