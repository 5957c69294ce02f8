/*
 * Builds one location per version (old base, old customer, new base, new customer) for every
 * config file path found in an upgrade's old and new installations. collect first lists the files
 * of each module set into a shared path-by-version table, with rows keyed by the path after the
 * old or new rename function. It then fills each missing cell with a default, so every row ends up
 * holding all four versions, and stacks old base modules under old customer ones. The table is
 * instance state that collect adds to, and ConfigItemCollector creates a fresh instance for each
 * collection.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.products.versions.Module;

import io.vavr.API;
import io.vavr.collection.HashMap;
import io.vavr.collection.Seq;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

final class ConfigItemCollectionsMerger {

  /**
   * Directories that are overridden as a whole: a path starting with any of these keeps only its
   * first listing module and gets no old base modules stacked under its old customer entry.
   */
  private static Seq<String> OVERRIDDEN_SINGLE_DIRS = API.List(
    "config/resources/doctemplates",
    "config/resources/emailtemplates",
    "config/resources/notetemplates"
  );

  // path x version -> item
  private final Table<String, Version, ConfigFileLocation> items = HashBasedTable.create();
  private final Installations installations;
  private final Predicate<String> excludePredicate;
  private final Function<String, String> renameOld;
  private final Function<String, String> renameNew;

  ConfigItemCollectionsMerger(
    @NotNull final Installations installations,
    @NotNull final Predicate<String> excludePredicate,
    @NotNull final Function<String, String> renameOld,
    @NotNull final Function<String, String> renameNew
  ) {
    this.installations = installations;
    this.excludePredicate = excludePredicate;
    this.renameOld = renameOld;
    this.renameNew = renameNew;
  }

  /**
   * Order matters: rows exist only after all four collectItems calls, so the default passes see
   * every path. OldBase defaults must come before the OldCustomer pass, which reads the OldBase
   * cell through detectOldPath, and stackOnTopOfOldBase relies on every OldCustomer cell being
   * filled. Each returned map holds all four versions.
   */
  Collection<Map<Version, ConfigFileLocation>> collect() {
    collectItems(Version.NewCustomer, installations.target().configurationModules(), Function.identity());
    collectItems(Version.OldBase, installations.source().baseModules(), renameOld);
    collectItems(Version.OldCustomer, installations.source().configurationModules(), renameOld);
    collectItems(Version.NewBase, installations.target().baseModules(), renameNew);

    // Now that we know all paths, start setting base item for each path
    updateEntries(Version.OldBase, withDefault(path -> location(path, Collections.emptyList())));
    // OldBase is filled for every row by now, so a missing old customer entry takes the OldBase
    // location's path, which for collected files is the pre-rename path; e.g. row 'b.xml' renamed
    // from 'a.xml' gets path 'a.xml'.
    updateEntries(Version.OldCustomer, withDefault(path -> location(detectOldPath(path), Collections.emptyList())));
    // Missing new base entries get TOP stacking and no modules, while the old defaults pick
    // stacking through stackingFromPath.
    updateEntries(Version.NewBase, withDefault(path -> new ConfigFileLocation(path, Stacking.TOP)));

    updateEntries(Version.OldCustomer, this::stackOnTopOfOldBase);
    updateEntries(Version.NewCustomer, withDefault(path -> new ConfigFileLocation(path, Stacking.TOP, installations.target().configurationModules())));

    return items.rowMap().values();
  }

  /**
   * True for every path when the source installation is flat, otherwise only for paths under
   * OVERRIDDEN_SINGLE_DIRS.
   */
  private boolean isCompleteOverride(String path) {
    return installations.source().isFlat() || OVERRIDDEN_SINGLE_DIRS.exists(path::startsWith);
  }

  private void collectItems(Version version, List<Module> modules, Function<String, String> mapper) {
    items.column(version).putAll(collectItems(modules, mapper));
  }

  /**
   * Locations are built from each module's own path before mapKeys renames the keys, so a location
   * keeps its pre-rename path while its table row uses the renamed one; two paths renamed to the
   * same key throw from handleMappingCollision.
   */
  private Map<String, ConfigFileLocation> collectItems(List<Module> modules, Function<String, String> mapper) {
    Map<String, Collection<Module>> files = collectFiles(modules);
    return HashMap.ofAll(files)
      .map((path, moduleList) -> API.Tuple(path, location(path, moduleList)))
      .mapKeys(mapper, this::handleMappingCollision)
      .toJavaMap();
  }

  /**
   * Builds a map from file path to the list of modules where it is defined.
   */
  private Map<String, Collection<Module>> collectFiles(Iterable<Module> modules) {
    // Modules are read in list order, so for complete-override paths only the first module listing
    // a file is recorded; e.g. if M1 and M2 both list 'config/resources/emailtemplates/x.txt',
    // only M1 is kept. Other paths record every listing module. A failure in listFiles is rethrown
    // by Try.get.
    ArrayListMultimap<String, Module> multimap = ArrayListMultimap.create();
    for (Module module : modules) {
      for (String path : API.Try(() -> module.listFiles(excludePredicate)).get()) {
        if (isCompleteOverride(path) && multimap.containsKey(path)) {
          continue;
        }
        multimap.put(path, module);
      }
    }
    return multimap.asMap();
  }

  @NotNull
  private String detectOldPath(final String path) {
    ConfigFileLocation location = getItem(path, Version.OldBase);
    return location == null ? path : location.getPath();
  }

  /**
   * Keeps existing values and creates the missing ones.
   */
  private <K, V> BiFunction<K, V, V> withDefault(Function<K, V> creator) {
    return (path, prev) -> prev == null
      ? creator.apply(path)
      : prev;
  }

  /**
   * prev is never null here because the OldCustomer defaults were filled earlier; old base modules
   * are appended after the customer's own stack unless the path is a complete override, in which
   * case the entry is returned as is.
   */
  private ConfigFileLocation stackOnTopOfOldBase(final String newCustomerPath, final ConfigFileLocation prev) {
    ConfigFileLocation oldBaseConfig = getItem(newCustomerPath, Version.OldBase);
    if (oldBaseConfig != null && !isCompleteOverride(newCustomerPath)) {
      return prev.appendModules(oldBaseConfig.getModulesStack());
    }
    return prev;
  }

  /**
   * Merge function for mapKeys: any collision throws IllegalArgumentException naming both
   * locations, which aborts collect.
   */
  private <T> T handleMappingCollision(T first, T second) {
    throw new IllegalArgumentException(String.format("Files '%s' and '%s' are mapped to same path", second, first));
  }

  private static ConfigFileLocation location(final String path, final Iterable<Module> modules) {
    return new ConfigFileLocation(path, stackingFromPath(path), modules);
  }

  /**
   * 'a/b.properties' gets PROPERTIES; every other path, including 'b.properties.bak', gets TOP.
   */
  private static Stacking stackingFromPath(final String path) {
    return path.endsWith(".properties") ? Stacking.PROPERTIES : Stacking.TOP;
  }

  /**
   * Applies updater to this version's cell in every row, passing the current value or null, and
   * writes back whatever it returns.
   */
  private void updateEntries(final Version version, final BiFunction<String, ConfigFileLocation, ConfigFileLocation> updater) {
    items.rowKeySet()
      .forEach(newCustomerPath -> items.put(newCustomerPath, version, updater.apply(
        newCustomerPath,
        getItem(newCustomerPath, version)
      )));
  }

  private ConfigFileLocation getItem(final String newCustomerPath, final Version version) {
    return items.get(newCustomerPath, version);
  }
}
