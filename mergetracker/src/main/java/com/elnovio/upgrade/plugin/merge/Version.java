/*
 * The four content versions, each flagged as old or new; versions() returns all four as a vavr
 * Set.
 */
package com.elnovio.upgrade.plugin.merge;

import io.vavr.API;
import io.vavr.collection.Set;

public enum Version {

    OldBase(true), OldCustomer(true), NewBase(false), NewCustomer(false);

    final boolean old;

    Version(boolean old) {
        this.old = old;
    }

    public static Set<Version> versions() {
        return API.Set(values());
    }

    public boolean isOld() {
        return old;
    }
}
