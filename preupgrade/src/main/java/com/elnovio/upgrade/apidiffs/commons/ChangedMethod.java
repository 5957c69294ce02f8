/*
 * Identifies a method by name, parameter list and containing class, as ApiDiffTxtFileParser builds
 * it from "Class:name(params)" text, and reports itself as a METHOD rename.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.List;
import java.util.Objects;

public class ChangedMethod implements ChangedObject {

    private final String name;
    private final List<String> params;
    private final String containingClass;

    public ChangedMethod(String name, List<String> params, String containingClass) {
        this.name = name;
        this.params = params;
        this.containingClass = containingClass;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public RenameType getRenameType() {
        return RenameType.METHOD;
    }

    @Override
    public List<String> getParams() {
        return params;
    }

    @Override
    public String getContainingClass() {
        return containingClass;
    }

    /**
     * Equality and hash use all three fields, so overloads with different parameter lists are
     * distinct map keys; parameter order and exact strings, including spaces, matter.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangedMethod that = (ChangedMethod) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(params, that.params) &&
                Objects.equals(containingClass, that.containingClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, params, containingClass);
    }
}
