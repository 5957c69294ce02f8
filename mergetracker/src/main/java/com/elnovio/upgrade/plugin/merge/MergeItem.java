/*
 * Immutable merge entry for one config item: its locations, lock flag, status, a Record holding
 * persisted state, and the strategy used to reconcile that record. Every creation path, each with*
 * copy included, goes through the private newMergeItem. It compares the record's stored old
 * customer checksum with the status's current one, hands the strategy's resolve or unresolve to
 * the record, then stores the current checksum in the record.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.base.MoreObjects;
import com.elnovio.upgrade.plugin.merge.serializer.Record;

import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public final class MergeItem {
  @NotNull
  private final Locations locations;
  private final boolean locked;
  @NotNull
  private final Status status;
  /**
   * State is stored here
   */
  @NotNull
  private final Record record;
  @NotNull
  private final ResolutionStrategy strategy;

  @NotNull
  public static MergeItem newMergeItem(
    @NotNull final Locations locations,
    final boolean locked,
    @NotNull final Status status,
    @NotNull final ResolutionStrategy strategy
  ) {
    // The public factory starts from a Record derived from the locations.
    return newMergeItem(locations, locked, status,
      Record.fromLocations(locations),
      strategy
    );
  }

  private static MergeItem newMergeItem(
    @NotNull final Locations locations,
    final boolean locked,
    @NotNull final Status status,
    @NotNull final Record record,
    @NotNull final ResolutionStrategy strategy
  ) {
    // A status without an old customer checksum yields null, which never equals a stored checksum,
    // so such a record gets unresolve.
    String statusHash = status.oldCustomerChecksum().orElse(null);

    // Example: stored 'abc' with status 'abc' passes strategy.resolve to mapResolved, while status
    // 'def' passes strategy.unresolve. The result then stores the status checksum, so a later copy
    // with the same status compares equal.
    Record result = checksumWasChanged(record, statusHash) ?
      record.mapResolved(strategy::resolve) :
      record.mapResolved(strategy::unresolve);

    return new MergeItem(locations, locked, status,
      result.withOldCustomerChecksum(statusHash),
      strategy);
  }

  private MergeItem(
    @NotNull final Locations locations,
    final boolean locked,
    @NotNull final Status status,
    @NotNull final Record record,
    @NotNull final ResolutionStrategy strategy
  ) {
    this.locations = locations;
    this.locked = locked;
    this.status = status;
    this.record = record;
    this.strategy = strategy;
  }

  /**
   * True when the stored checksum equals statusHash or none is stored; false only when a stored
   * checksum differs.
   */
  private static boolean checksumWasChanged(final Record record, final String statusHash) {
    return record.oldCustomerChecksum()
      .map(c -> c.equals(statusHash))
      .orElse(true); // no stored checksum: the resolve strategy is applied
  }

  @NotNull
  public String primaryPath() {
    return locations().primaryPath();
  }

  @NotNull
  public Locations locations() {
    return locations;
  }

  public boolean isLocked() {
    return locked;
  }

  @NotNull
  public Status status() {
    return status;
  }

  @NotNull
  public Set<String> tags() {
    return this.record.getTags().toJavaSet();
  }

  public boolean isResolved() {
    return this.record.getResolution();
  }

  /**
   * Any content status other than NewBase counts as modified.
   */
  public boolean isModified() {
    return status().contentStatus() != Version.NewBase;
  }

  @NotNull
  public Record record() {
    return record;
  }

  /**
   * Rebuilds through newMergeItem, so the function's result is reconciled again against the status
   * checksum.
   */
  @NotNull
  public MergeItem mapRecord(@NotNull final Function<Record, Record> function) {
    return this.withRecord(function.apply(record));
  }

  @NotNull
  public MergeItem withRecord(@NotNull final Record record) {
    return newMergeItem(locations, locked, status, record, strategy);
  }

  @NotNull
  public MergeItem withLocations(@NotNull final Locations locations) {
    return newMergeItem(locations, locked, status, record, strategy);
  }

  @NotNull
  public MergeItem withStatus(@NotNull final Status status) {
    return newMergeItem(locations, locked, status, record, strategy);
  }

  @NotNull
  public MergeItem withLocked(boolean locked) {
    return newMergeItem(locations, locked, status, record, strategy);
  }

  public MergeItem withResolutionStrategy(ResolutionStrategy strategy) {
    return newMergeItem(locations, locked, status, record, strategy);
  }

  /**
   * Compares all five fields, strategy included; the strategies in ResolutionStrategies do not
   * override equals, so they compare by identity.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    MergeItem mergeItem = (MergeItem) o;
    return locked == mergeItem.locked &&
      locations.equals(mergeItem.locations) &&
      status.equals(mergeItem.status) &&
      record.equals(mergeItem.record) &&
      strategy.equals(mergeItem.strategy);
  }

  @Override
  public int hashCode() {
    return Objects.hash(locations, locked, status, record, strategy);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .addValue(locations)
      .add("locked", locked)
      .addValue(status)
      .addValue(record)
      .addValue(strategy)
      .toString();
  }
}
