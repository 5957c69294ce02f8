/*
 * Pairs the four per-version locations of one config item with the merge type inferred from its
 * paths. LocationsFactory.create looks the merge type up in a cache keyed by the whole version map
 * and, on a miss, computes it from the old base, old customer and new base paths. The constructor
 * then stores an immutable enum-map copy of the map.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.MergeTypes;

import io.vavr.API;
import io.vavr.collection.Seq;
import io.vavr.collection.Set;

import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Tuple of versions where a same config item exists
 */
public final class Locations {

  @NotNull
  private final Map<Version, ConfigFileLocation> locations;
  @NotNull
  private final MergeType mergeType;

  public static class LocationsFactory {
    /**
     * Static, so every factory instance shares it; it holds up to 200000 map-to-type entries and
     * evicts entries when full.
     */
    private static final Cache<Map<Version, ConfigFileLocation>, MergeType> mergeTypeCache =
      CacheBuilder.newBuilder()
        .maximumSize(200000)
        .build();

    private MergeTypes mergeTypes;

    public LocationsFactory(final MergeTypes mergeTypes) {
      this.mergeTypes = mergeTypes;
    }

    @NotNull
    public Locations create(@NotNull final Map<Version, ConfigFileLocation> locations) {
      // Cache.get wraps a loader failure in ExecutionException, and Try.get rethrows that
      // exception to the caller.
      MergeType mergeType = API.Try(() -> mergeTypeCache.get(locations, () -> detectMergeType(locations))).get();
      return new Locations(locations, mergeType);
    }

    @NotNull
    private MergeType detectMergeType(@NotNull final Map<Version, ConfigFileLocation> locations) {
      // The new customer path plays no part in the merge type; all three of these versions must be
      // in the map, as ConfigItemCollectionsMerger.collect fills them.
      Seq<String> paths = API.List(Version.OldBase, Version.OldCustomer, Version.NewBase)
        .map(locations::get)
        .map(ConfigFileLocation::getPath);
      return mergeTypes.inferFromPaths(paths);
    }
  }

  private Locations(@NotNull final Map<Version, ConfigFileLocation> locations, MergeType mergeType) {
    this.locations = Maps.immutableEnumMap(locations);
    this.mergeType = mergeType;
  }

  public MergeType getMergeType() {
    return mergeType;
  }

  @NotNull
  public ConfigFileLocation locationOf(@NotNull final Version version) {
    return locations.get(version);
  }

  /**
   * Keeps only the versions whose location has a non-empty topModule.
   */
  public Set<Version> versionsWithModule() {
    return Version.versions()
      .filter(v -> !locationOf(v).topModule().isEmpty());
  }

  @NotNull
  public String primaryPath() {
    return path(Version.NewCustomer);
  }

  @NotNull
  public String path(@NotNull final Version version) {
    return locations.get(version).getPath();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Locations locations1 = (Locations) o;
    return locations.equals(locations1.locations) &&
      mergeType.equals(locations1.mergeType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(locations, mergeType);
  }

  @Override
  public String toString() {
    return locations.toString();
  }

}
