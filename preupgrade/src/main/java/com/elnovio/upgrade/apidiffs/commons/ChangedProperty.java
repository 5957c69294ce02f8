/*
 * Identifies a property by name and containing class, as the parser builds it from "Class:name"
 * text, and reports itself as a PROPERTY rename.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.Objects;

public class ChangedProperty implements ChangedObject {

    private final String name;
    private final String containingClass;

    public ChangedProperty(String name, String containingClass) {
        this.name = name;
        this.containingClass = containingClass;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RenameType getRenameType() {
        return RenameType.PROPERTY;
    }

    @Override
    public String getContainingClass() {
        return containingClass;
    }

    /**
     * Equal only when name and containing class both match, so the same property name on two
     * classes gives two separate map keys; getParams keeps the inherited empty list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangedProperty that = (ChangedProperty) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(containingClass, that.containingClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, containingClass);
    }
}
