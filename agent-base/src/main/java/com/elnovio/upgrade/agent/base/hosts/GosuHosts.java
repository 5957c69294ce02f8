/*
 * Locates and instantiates release-specific host sources by class name, then collects their hosts
 * and narrows them by the user's name, file and module filters. It also offers path tests on a
 * host's source file. collectSources feeds collectHosts, which tags each kept host with the kind
 * of the source that produced it.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GosuHosts {
  /**
   * <RELEASE> is replaced by a lower-cased release name or by base.
   */
  private static final String PACKAGE_PREFIX = "com.elnovio.upgrade.agent.<RELEASE>.hosts.";

  private GosuHosts() {
    throw new UnsupportedOperationException();
  }

  /**
   * Finds matching Gosu hosts source in an arbitrary release, using:
   * 1. The gosu package of the release
   * 2. Base (fallback) package
   *
   * @param kind the kind of gosu source requested (e.g. XML)
   * @param release the release desired
   * @return gosu hosts source class (from first available package)
   * @throws ClassNotFoundException if the gosu hosts source cannot be found
   */
  public static Class<? extends GosuHostsSource> findGosuSource(String kind, Release release) throws ClassNotFoundException {
    try {
      // For kind "GX" this tries com.elnovio.upgrade.agent.<release>.hosts.GXGosuSource, then
      // com.elnovio.upgrade.agent.base.hosts.GXGosuSource.
      return findInternal(kind, release.name().toLowerCase(Locale.ROOT));
    } catch (ClassNotFoundException e) {
      try {
        return findInternal(kind, "base");
      } catch (ClassNotFoundException e1) {
        // When the base fallback also fails, the first exception is rethrown, so the class
        // reported is the release-specific one.
        throw e;
      }
    }
  }

  private static Class<? extends GosuHostsSource> findInternal(String kind, String release) throws ClassNotFoundException {
    String pkg = PACKAGE_PREFIX.replace("<RELEASE>", release);
    // Kind and release map directly to a class name: kind XML with release base gives
    // com.elnovio.upgrade.agent.base.hosts.XMLGosuSource.
    String gosuSourceClass = pkg + kind + "GosuSource";

    // The class is loaded without running its static initializers. asSubclass throws
    // ClassCastException if the class does not implement GosuHostsSource.
    return Class.forName(gosuSourceClass, false, GosuHosts.class.getClassLoader()).asSubclass(GosuHostsSource.class);
  }

  public static Map<GosuSourceKind, GosuHostsSource> collectSources(Set<GosuSourceKind> supportedKinds, Release release, UpgradeParameters parameters) throws Exception {
    // Copying into a TreeSet leaves the caller's set untouched and orders kinds naturally. The
    // TreeMap below keeps that same order when hosts are collected.
    Set<GosuSourceKind> kinds = new TreeSet<GosuSourceKind>(supportedKinds);
    kinds.removeAll(parameters.getSkippedSources());

    Map<GosuSourceKind, GosuHostsSource> sources = new TreeMap<GosuSourceKind, GosuHostsSource>();
    for (GosuSourceKind kind : kinds) {
      // Each source class found needs an accessible no-argument constructor for newInstance.
      sources.put(kind, GosuHosts.findGosuSource(kind.name(), release).newInstance());
    }
    return sources;
  }

  public static List<Pair<GosuSourceKind, GosuHost>> collectHosts(Map<GosuSourceKind, GosuHostsSource> sources, UpgradeParameters parameters, StatusCallback callback) throws Exception {
    List<Pair<GosuSourceKind, GosuHost>> pairs = new ArrayList<Pair<GosuSourceKind, GosuHost>>();
    for (Map.Entry<GosuSourceKind, GosuHostsSource> entry : sources.entrySet()) {
      // Filters apply in order: by name, then by canonical file path, then by module roots. An
      // empty filter keeps every host, so with no filters every collected host is paired.
      List<GosuHost> hosts = entry.getValue().collectHosts();
      
      File[] moduleRoots = collectModulesRoots(parameters.getModulesFilter());
      hosts = CollectionUtil.selectList(hosts, GosuHostsFilters.filterByName(parameters.getNamesFilter()));
  		hosts = CollectionUtil.selectList(hosts,
          GosuHostsFilters.filterByPath(callback, parameters.getFilesFilter()));
      hosts = CollectionUtil.selectList(hosts,
          GosuHostsFilters.filterByRootPaths(callback, moduleRoots));

      for (GosuHost host : hosts) {
        pairs.add(Pair.make(entry.getKey(), host));
      }
    }
    return pairs;
  }

  /**
   * Resolves the root directory of each given module.
   */
  private static File[] collectModulesRoots(String... modules) {
    // An empty array makes the root-path filter keep every host.
    if (modules == null || modules.length == 0) {
      return new File[0];
    }

    File[] roots = new File[modules.length];
    for (int i = 0; i<modules.length; i++) {
      // Each module name is resolved through the current release traits, one root per module in
      // the same order.
      roots[i] = ReleaseTraits.Instance.get().getModuleRoot(modules[i]);
    }
    return roots;
  }

  public static boolean hasFileExtension(GosuHost host, Collection<String> extensions) {
    // Compares the extension of the absolute path against the given collection. A null host or
    // null source file gives false.
    return host != null && host.getSourceFile() != null &&
           extensions.contains(UpgradeCommonFileUtil.getFileExtension(host.getSourceFile().getAbsolutePath()));
  }

  public static boolean endsWithPath(GosuHost host, String path) {
    // Backslashes become forward slashes before matching, so a Windows path ending in work\x.gs
    // matches the path work/x.gs. A null host or null source file gives false.
    return host != null && host.getSourceFile() != null &&
           host.getSourceFile().getAbsolutePath().replace('\\', '/').endsWith(path);
  }

  public static boolean containsPath(GosuHost host, String path) {
    // This uses the same separator normalization, but matches the path anywhere in the absolute
    // path rather than only at its end.
    return host != null && host.getSourceFile() != null &&
           host.getSourceFile().getAbsolutePath().replace('\\', '/').contains(path);
  }
}
