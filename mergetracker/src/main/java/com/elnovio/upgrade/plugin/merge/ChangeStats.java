/*
 * Immutable, serializable map of change counts per ChangeStat, validated on construction and keyed
 * internally by enum name.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import io.vavr.Tuple2;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.io.Serializable;
import java.util.Objects;

public final class ChangeStats implements Serializable {

    private static final long serialVersionUID = 1L;
    private final Map<String, Long> changes;

    ChangeStats(Map<ChangeStat, Long> changes) {
        // Rejects null keys, null values and negative counts with IllegalArgumentException, so get
        // never returns a negative count.
        changes.forEach(it -> {
            Preconditions.checkArgument(it._1 != null, "null key");
            Preconditions.checkArgument(it._2 != null, "null value");
            Preconditions.checkArgument(it._2 >= 0, "negative value");
        });
        // Keys are stored as enum names; get looks up by name() and equality compares these
        // name-keyed maps.
        this.changes = changes.mapKeys(Enum::name);
    }

    public Option<Long> get(ChangeStat key) {
        return changes.get(key.name());
    }

    @Override
    public int hashCode() {
        return Objects.hash(changes);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChangeStats stats = (ChangeStats) o;
        return Objects.equals(changes, stats.changes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .addValue(changes.flatMap(Tuple2::toSeq)
                .mkString(" ")).toString();
    }

}
