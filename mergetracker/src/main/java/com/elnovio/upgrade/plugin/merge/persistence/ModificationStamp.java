/*
 * Immutable wrapper around a long stamp value. Instances compare by value and can be ordered with
 * lessOrEqual.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class ModificationStamp {
	private final long stamp;

	public ModificationStamp(long stamp) {
		this.stamp = stamp;
	}

	/**
	 * Returns true if this stamp is not newer than {@code other}
	 */
	boolean lessOrEqual(@NotNull ModificationStamp other) {
		// Equal stamps count as not newer. For example, 5 against 5 gives true, and 6 against 5
		// gives false.
		return stamp <= other.stamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ModificationStamp that = (ModificationStamp) o;
		return stamp == that.stamp;
	}

	@Override
	public int hashCode() {
		return Objects.hash(stamp);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).addValue(stamp).toString();
	}
}
