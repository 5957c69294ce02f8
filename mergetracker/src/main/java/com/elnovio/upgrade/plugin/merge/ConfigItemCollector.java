/*
 * Turns two installations into a set of Locations: it runs a new ConfigItemCollectionsMerger with
 * the given exclusion and rename functions, then converts each per-path version map through the
 * LocationsFactory.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.plugin.merge.Locations.LocationsFactory;
import com.elnovio.upgrade.plugin.upgrade.Installations;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public final class ConfigItemCollector {

  private final LocationsFactory locationsFactory;

  public static ConfigItemCollector newConfigItemCollector(LocationsFactory locationsFactory) {
    return new ConfigItemCollector(locationsFactory);
  }

  private ConfigItemCollector(final LocationsFactory locationsFactory) {
    this.locationsFactory = locationsFactory;
  }

  public Set<Locations> collectConfigItems(
    @NotNull final Installations installations,
    @NotNull final Predicate<String> excludePredicate,
    @NotNull final Function<String, String> renameOld,
    @NotNull final Function<String, String> renameNew
  ) {
    // Results go into a Set, so Locations that are equal in both their version map and merge type
    // appear only once.
    return new ConfigItemCollectionsMerger(
      installations,
      excludePredicate,
      renameOld,
      renameNew
    ).collect()
      .stream()
      .map(locationsFactory::create)
      .collect(Collectors.toSet());
  }

}
