/*
 * Common view of a renamed element; kinds without a containing class or parameters inherit the
 * empty-string and empty-list defaults.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.Collections;
import java.util.List;

public interface ChangedObject {

    String getName();

    RenameType getRenameType();

    default String getContainingClass() {
        return "";
    }

    default List<String> getParams() {
        return Collections.emptyList();
    }

}
