/*
 * Immutable value holding one item's merge outcome: a MergeStatus, a Version called contentStatus,
 * optional per-kind change counts and an optional checksum. The constructor is private, so
 * instances come from the three static factories and the two copy methods. Change counts are read
 * through vavr Option, so missing stats and a missing kind both come back empty.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.base.MoreObjects;

import io.vavr.API;
import io.vavr.control.Option;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Status implements Serializable {

    private static final long serialVersionUID = 1L;

    @NotNull
    private final MergeStatus mergeStatus;
    @NotNull
    private final Version contentStatus;
    @Nullable
    private final ChangeStats changes;
    @Nullable
    private final String oldCustomerChecksum;

    /**
     * No stats and no checksum, so changes() is empty and hasChanges is false for every kind.
     */
    public static Status dumbStatus(MergeStatus mergeStatus, Version contentStatus) {
        return new Status(mergeStatus, contentStatus, null, null);
    }

    /**
     * All three counts are stored, zero included; for example status(m, v, 0, 2, 0) gives
     * hasChanges(ResolvedConflicts) true and hasChanges(NonConflicting) false.
     */
    public static Status status(@NotNull MergeStatus mergeStatus, @NotNull Version contentStatus,
                                long changes, long resolvedConflicts, long unresolvedConflicts) {
        return new Status(mergeStatus, contentStatus, new ChangeStats(API.Map(
                ChangeStat.NonConflicting, changes,
                ChangeStat.ResolvedConflicts, resolvedConflicts,
                ChangeStat.UnresolvedConflicts, unresolvedConflicts
        )), null);
    }

    /**
     * Only the unresolved count is stored, so changes(NonConflicting) and
     * changes(ResolvedConflicts) are empty.
     */
    public static Status bothAddStatus(@NotNull Version contentStatus, long unresolvedConflicts) {
        return new Status(MergeStatus.BOTH_ADD, contentStatus, new ChangeStats(API.Map(
                ChangeStat.UnresolvedConflicts, unresolvedConflicts
        )), null);
    }

    private Status(@NotNull MergeStatus mergeStatus, @NotNull Version contentStatus, @Nullable ChangeStats changes, @Nullable String oldCustomerChecksum) {
        this.mergeStatus = mergeStatus;
        this.contentStatus = contentStatus;
        this.changes = changes;
        this.oldCustomerChecksum = oldCustomerChecksum;
    }

    @NotNull
    public MergeStatus mergeStatus() {
        return mergeStatus;
    }

    @NotNull
    public Version contentStatus() {
        return contentStatus;
    }

    /**
     * True only when a count exists for the kind and is above zero; a missing entry and a zero
     * count both give false.
     */
    public boolean hasChanges(ChangeStat type) {
        return changes(type).exists(count -> count > 0);
    }

    @NotNull
    public Option<Long> changes(ChangeStat type) {
        return changes().flatMap(stats -> stats.get(type));
    }

    @NotNull
    public Option<ChangeStats> changes() {
        return Option.of(changes);
    }

    @NotNull
    public Optional<String> oldCustomerChecksum() {
        return Optional.ofNullable(oldCustomerChecksum);
    }

    /**
     * Copy with only the merge status replaced; counts and checksum carry over.
     */
    @NotNull
    Status unmergeable() {
        return new Status(MergeStatus.UNMERGEABLE, contentStatus, changes, oldCustomerChecksum);
    }

    /**
     * Returns a copy; passing null makes oldCustomerChecksum() empty.
     */
    @NotNull
    public Status withOldCustomerChecksum(String oldCustomerChecksum) {
        return new Status(mergeStatus, contentStatus, changes, oldCustomerChecksum);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Status status = (Status) o;
        // Enums are compared by identity; hashCode uses the same four fields, which keeps the two
        // consistent.
        return Objects.equals(changes, status.changes) &&
                mergeStatus == status.mergeStatus &&
                contentStatus == status.contentStatus &&
                Objects.equals(oldCustomerChecksum, status.oldCustomerChecksum);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mergeStatus, contentStatus, changes, oldCustomerChecksum);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(mergeStatus)
                .addValue(contentStatus)
                .addValue(changes)
                .add("oldCustomerChecksum", oldCustomerChecksum)
                .toString();
    }
}
