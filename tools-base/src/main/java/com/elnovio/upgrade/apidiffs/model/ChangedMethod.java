/*
 * A value object for one changed method. getName returns only the simple name, so callers that
 * need the owner must also read getContainingClass.
 */
package com.elnovio.upgrade.apidiffs.model;

import java.util.List;
import java.util.Objects;

/**
 * Identity is containing class, name and params, so overloads are distinct map keys.
 */
public class ChangedMethod implements ChangedObject {
	private final String containingClass;
	private final String name;
	private final List<String> params;

	public ChangedMethod(String containingClass, String name, List<String> params) {
		this.containingClass = containingClass;
		this.name = name;
		// The list is stored as given, not copied: changing it after the object is used as a key
		// changes its hash and can leave it unfindable.
		this.params = params;
	}

	public String getName() {
		return name;
	}

	public String getContainingClass() {
		return containingClass;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ChangedMethod that = (ChangedMethod) o;
		// Parameter lists compare element by element and in order, so (String, int) and (int,
		// String) are different methods.
		return Objects.equals(containingClass, that.containingClass) &&
				Objects.equals(name, that.name) &&
				Objects.equals(params, that.params);
	}

	@Override
	public int hashCode() {
		return Objects.hash(containingClass, name, params);
	}
}
