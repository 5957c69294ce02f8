/*
 * An immutable merge-status entry keyed by the newCustomer path. It holds the old and new base
 * paths, a resolved flag, sorted tags and an optional checksum. Every with-method returns a new
 * instance with one field changed and newCustomer kept.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import com.google.common.base.MoreObjects;
import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.Version;

import io.vavr.collection.SortedSet;
import io.vavr.collection.TreeSet;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Record {

	@NotNull
	private final String newCustomer;

	@NotNull
	private final String oldBase;

	@NotNull
	private final String newBase;

	/**
	 * Set by resolved and unresolved; mapResolved reads it to decide whether to apply its
	 * function.
	 */
	private final boolean resolution;

	@NotNull
	private final SortedSet<String> tags;

	@Nullable
	private final String oldCustomerChecksum;

	public Record(
			String newCustomer,
			String oldBase,
			String newBase,
			boolean resolution,
			Collection<String> tags) {
		// Delegates with no checksum, which oldCustomerChecksum then reports as empty.
		this(newCustomer, oldBase, newBase, resolution, tags, null);
	}

	public Record(
			@NotNull String newCustomer,
			@NotNull String oldBase,
			@NotNull String newBase,
			boolean resolution,
			Iterable<String> tags,
			@Nullable String oldCustomerChecksum) {
		this.newCustomer = newCustomer;
		this.oldBase = oldBase;
		this.newBase = newBase;
		this.resolution = resolution;
		// The tags are copied into a sorted set, so input order and duplicates are lost:
		// ["b","a","b"] becomes {a, b}.
		this.tags = TreeSet.ofAll(tags);
		this.oldCustomerChecksum = oldCustomerChecksum;
	}

	public static Collector<Record, ?, Map<String, Record>> toRecordMap() {
		// Duplicate newCustomer keys make the collector throw IllegalStateException instead of
		// keeping either record.
		return Collectors.toMap(Record::getNewCustomer, Function.identity());
	}

	public static Record fromLocations(Locations locations) {
		// Starts unresolved, with no tags and no checksum.
		return new Record(
				locations.primaryPath(),
				locations.path(Version.OldBase),
				locations.path(Version.NewBase),
				false,
				Collections.emptyList());
	}

	public Record mapResolved(Function<Record, Record> function) {
		// Lets callers transform only resolved records; unresolved ones pass through unchanged.
		return resolution ? function.apply(this) : this;
	}

	public boolean getResolution() {
		return resolution;
	}

	@NotNull
	public SortedSet<String> getTags() {
		return tags;
	}

	@NotNull
	public String getNewCustomer() {
		return newCustomer;
	}

	@NotNull
	public String getOldBase() {
		return oldBase;
	}

	@NotNull
	public String getNewBase() {
		return newBase;
	}

	@NotNull
	public Optional<String> oldCustomerChecksum() {
		return Optional.ofNullable(oldCustomerChecksum);
	}

	public boolean isRenamed() {
		// A record counts as renamed when its base path changed between old and new, for example
		// oldBase "a/X" and newBase "a/Y".
		return !oldBase.equals(newBase);
	}

	public Record withOldBase(String oldBase) {
		// The parameter shadows the field, so the new oldBase is the argument, while newBase still
		// comes from the field.
		return copy(oldBase, newBase, resolution, tags, oldCustomerChecksum);
	}

	public Record withNewBase(String newBase) {
		return copy(oldBase, newBase, resolution, tags, oldCustomerChecksum);
	}

	public Record resolved() {
		return copy(oldBase, newBase, true, tags, oldCustomerChecksum);
	}

	public Record unresolved() {
		return copy(oldBase, newBase, false, tags, oldCustomerChecksum);
	}

	public Record withTags(Iterable<String> tags) {
		return copy(oldBase, newBase, resolution, tags, oldCustomerChecksum);
	}

	public Record withRenameUndone() {
		// Sets both base paths to the newCustomer path, so isRenamed returns false afterwards.
		return copy(newCustomer, newCustomer, resolution, tags, oldCustomerChecksum);
	}

	public Record withOldCustomerChecksum(String oldCustomerChecksum) {
		return copy(oldBase, newBase, resolution, tags, oldCustomerChecksum);
	}

	private Record copy(
			String oldBase,
			String newBase,
			boolean resolution,
			Iterable<String> tags,
			String oldCustomerChecksum) {
		// newCustomer is never a parameter, so no copy can change the record's key.
		return new Record(newCustomer, oldBase, newBase, resolution, tags, oldCustomerChecksum);
	}

	@Override
	public int hashCode() {
		// Hashes all six fields, matching equals, so equal records produce equal hash codes.
		return Objects.hash(resolution, tags, oldCustomerChecksum, newCustomer, oldBase, newBase);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Record record = (Record) o;
		return resolution == record.resolution &&
				Objects.equals(tags, record.tags) &&
				Objects.equals(oldCustomerChecksum, record.oldCustomerChecksum) &&
				Objects.equals(newCustomer, record.newCustomer) &&
				Objects.equals(oldBase, record.oldBase) &&
				Objects.equals(newBase, record.newBase);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("newCustomer", newCustomer)
				.add("oldBase", oldBase)
				.add("newBase", newBase)
				.add("oldCustomerChecksum", oldCustomerChecksum)
				.add("resolution", resolution)
				.add("tags", tags)
				.toString();
	}

}
