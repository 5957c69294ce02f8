/*
 * Holds an immutable major.minor.maintenance triple, parsed from text or built from three numbers,
 * and orders such triples. fromString and the public constructor both pass through the private
 * constructor, which range-checks only the major number. Equality, hashing and ordering use the
 * three numbers alone, so the kept text affects nothing but toString.
 */
package com.elnovio.upgrade.common.version;

import com.google.common.base.Preconditions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Any instance of this class represents exactly major (int), minor (int) and
 * maintenance (int) numbers, parsed from a "major.minor.maintenance" string.
 * The original string is kept and returned by {@link #toString()}.
 */
public final class Version implements Comparable<Version> {
	public static final Version MIN = new Version(0, 0, 0);
	public static final Version MAX = new Version(99, Integer.MAX_VALUE, Integer.MAX_VALUE);
	/**
	 * Leading blanks and any trailing text are accepted, so "1.2.3-beta" parses as 1, 2, 3 while
	 * toString still returns "1.2.3-beta".
	 */
	private static final Pattern PLUGIN_VERSION_PATTERN = Pattern.compile("^\\s*(\\d+)\\.(\\d+)\\.(\\d+).*");

	// The major version is restricted to two digits.
	private final int major;
	private final int minor;
	private final int maintenance;
	private final String versionString;

	public Version(int major, int minor, int maintenance) {
		this(major + "." + minor + "." + maintenance, major, minor, maintenance);
	}

	public static Version fromString(String version) {
		Matcher matcher = PLUGIN_VERSION_PATTERN.matcher(version);
		Preconditions.checkArgument(matcher.matches(), "Bad version string: " + version);
		// A digit group too long for an int makes parseInt throw NumberFormatException.
		return new Version(version,
				Integer.parseInt(matcher.group(1)),
				Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3))
		);
	}

	private Version(String versionString, int major, int minor, int maintenance) {
		Preconditions.checkArgument(major <= 99, "Version can not be greater than " + MAX);
		Preconditions.checkArgument(major >= 0, "Version can not be less than " + MIN);
		this.major = major;
		this.minor = minor;
		this.maintenance = maintenance;
		this.versionString = versionString;
	}

	public int major() {
		return major;
	}

	public int minor() {
		return minor;
	}

	public int maintenance() {
		return maintenance;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Version version = (Version) o;
		return major == version.major &&
				minor == version.minor &&
				maintenance == version.maintenance;
	}

	/**
	 * Mixes the same three numbers that equals compares, keeping the hash consistent with
	 * equality.
	 */
	@Override
	public int hashCode() {
		int result = major;
		result = 31 * result + minor;
		result = 31 * result + maintenance;
		return result;
	}

	@Override
	public int compareTo(Version o) {
		// Numbers are compared in the order major, minor, maintenance; 10.0.0 against 9.5.1
		// returns 1 at the major step.
		int major = Version.compare(this.major, o.major);
		if (major != 0) return major;
		int minor = Version.compare(this.minor, o.minor);
		if (minor != 0) return minor;
		return Version.compare(this.maintenance, o.maintenance);
	}

	public boolean isOlderThan(Version other) {
		return this.compareTo(other) < 0;
	}

	@Override
	public String toString() {
		return versionString;
	}


	/**
	 * Returns only -1, 0 or 1 and uses no subtraction, so values near Integer.MAX_VALUE, as in
	 * MAX, cannot overflow.
	 */
	private static int compare(int x, int y) {
		return (x < y) ? -1 : ((x == y) ? 0 : 1);
	}
}
