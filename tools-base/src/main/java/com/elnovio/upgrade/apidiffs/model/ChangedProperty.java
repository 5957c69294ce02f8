/*
 * A renamed property, named together with its containing class, which is the value ApiDiffs checks
 * for the "entity." prefix.
 */
package com.elnovio.upgrade.apidiffs.model;

import java.util.Objects;

public class ChangedProperty implements ChangedObject {
	private final String name;
	private final String containingClass;

	public ChangedProperty(String name, String containingClass) {
		this.name = name;
		this.containingClass = containingClass;
	}

	public String getName() {
		return name;
	}

	public String getContainingClass() {
		return containingClass;
	}

	/**
	 * Value equality on name and class lets equal properties count as one key in the rename maps.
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
