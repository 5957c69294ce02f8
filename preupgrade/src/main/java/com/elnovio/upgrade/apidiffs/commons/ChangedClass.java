/*
 * Names a changed class by its package and simple class name, and gives it the file rename type.
 */
package com.elnovio.upgrade.apidiffs.commons;

import com.elnovio.upgrade.apidiffs.renames.RenameType;

import java.util.Objects;

/**
 * A changed class, named by package and simple class name.
 */
public class ChangedClass implements ChangedObject {

    private final String packageName;
    private final String className;

    public ChangedClass(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * The qualified name, e.g. "a.b.C".
     */
    @Override
    public String getName() {
        // String concatenation prints null as "null", so a null package gives "null.C", and an
        // empty package gives ".C".
        return packageName + "." + className;
    }

    @Override
    public RenameType getRenameType() {
        // The same for every class, whatever its name.
        return RenameType.FILE;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so a subclass instance is never equal to a ChangedClass.
        if (o == null || getClass() != o.getClass()) return false;
        ChangedClass that = (ChangedClass) o;
        return Objects.equals(packageName, that.packageName) &&
                Objects.equals(className, that.className);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, and nulls are allowed, so equal objects hash alike.
        return Objects.hash(packageName, className);
    }
}
