/*
 * Identifies a changed class by its package and simple name. Equality and the hash code use both
 * fields, so equal pairs collapse to one key in sets and maps.
 */
package com.elnovio.upgrade.apidiffs.model;

import java.util.Objects;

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
	public String getName() {
		// A null package still gives a dotted name, because string concatenation prints null, e.g.
		// "null.C".
		return packageName + "." + className;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ChangedClass that = (ChangedClass) o;
		return Objects.equals(packageName, that.packageName) &&
				Objects.equals(className, that.className);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageName, className);
	}
}
