/*
 * Names a changed display key by its key text and gives it the display key rename type.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.Objects;

/**
 * A changed display key, named by the key without its "displaykey." prefix, e.g. "Web.Foo".
 */
public class ChangedDisplaykey implements ChangedObject {

    private final String displaykey;

    public ChangedDisplaykey(String displaykey) {
        this.displaykey = displaykey;
    }

    @Override
    public String getName() {
        // Returned as stored, with no prefix added or removed.
        return displaykey;
    }

    @Override
    public RenameType getRenameType() {
        return RenameType.DISPLAYKEY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance is never equal to a
        // ChangedDisplaykey.
        if (o == null || getClass() != o.getClass()) return false;
        ChangedDisplaykey that = (ChangedDisplaykey) o;
        return Objects.equals(displaykey, that.displaykey);
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0 and equals only another null key.
        return Objects.hashCode(displaykey);
    }
}
