/*
 * Identifies a changed display key by its name alone. Two instances with the same name are equal
 * and hash alike, so duplicates collapse in sets and maps.
 */
package com.elnovio.upgrade.apidiffs.model;

import java.util.Objects;

public class ChangedDisplaykey implements ChangedObject {
	private final String name;

	/**
	 * The key without its "displaykey." prefix, e.g. "Web.Foo".
	 */
	public ChangedDisplaykey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The test uses getClass rather than instanceof, so an instance of a subclass never equals
		// one of this class.
		if (o == null || getClass() != o.getClass()) return false;
		return Objects.equals(name, ((ChangedDisplaykey) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name);
	}
}
