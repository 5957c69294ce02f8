package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.common.protocol.status.Warning;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.util.Predicate;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Filters to be composed/used for selecting/filtering Gosu-related hosts.
 *
 */
public final class GosuHostsFilters {
  /**
   * Returned whenever a filter is empty, so an absent filter keeps every host.
   */
  private static final Predicate<GosuHost> TRUE = new Predicate<GosuHost>() {
    @Override
    public boolean evaluate(GosuHost gosuHost) {
      return true;
    }
  };

  /**
   * Filter hosts by name.
   *
   * @param namesList names desired, e.g. "file0", etc. if empty, no filter is applied
   * @return predicate to use for filtering
   */
  public static Predicate<GosuHost> filterByName(String... namesList) {
    if (namesList == null || namesList.length == 0) {
      return TRUE;
    }

    // Names must match host names exactly; duplicates in the list are harmless.
    final Set<String> namesSet = new HashSet<String>(Arrays.asList(namesList));
    return new Predicate<GosuHost>() {
      @Override
      public boolean evaluate(GosuHost host) {
        return namesSet.contains(host.getName());
      }
    };
  }

  /**
   * Filter hosts by canonical path.
   *
   * @param callback status callback user can use to be notified file couldn't be filtered
   * @param filter filter requested by the user
   * @return predicate to use for filtering
   */
  public static Predicate<GosuHost> filterByPath(final StatusCallback callback, String... filter) {
    if (filter == null || filter.length == 0) {
      return TRUE;
    }

    // Entries are compared with the host's canonical path by plain string equality, so a relative
    // or non-canonical entry never matches.
    final Set<String> filterSet = new HashSet<String>(Arrays.asList(filter));
    return new Predicate<GosuHost>() {
      @Override
      public boolean evaluate(GosuHost host) {
        File sourceFile = sourceFile(host, callback);
        try {
          // A host whose source file could not be read is dropped.
          return sourceFile != null && filterSet.contains(sourceFile.getCanonicalPath());
        } catch (IOException e) {
          // An I/O error while resolving the canonical path stops the whole filtering run.
          throw new IllegalStateException("Cannot find canonical path", e);
        }
      }
    };
  }

  /**
   * Filter hosts by root paths: only subtrees of listed roots will be kept.
   *
   * @param callback status callback user can use to be notified file couldn't be filtered
   * @param roots roots to use for filter; if empty, no filtering is applied
   * @return predicate to use for filtering
   */
  public static Predicate<GosuHost> filterByRootPaths(final StatusCallback callback, File... roots) {
    if (roots == null || roots.length == 0) {
      return TRUE;
    }

    final FileFilter fileFilter = UpgradeCommonFileUtil.subtreeFilter(roots);
    return new Predicate<GosuHost>() {
      @Override
      public boolean evaluate(GosuHost host) {
        File sourceFile = sourceFile(host, callback);
        return fileFilter.accept(sourceFile);
      }
    };
  }

  private static File sourceFile(GosuHost host, StatusCallback callback) {
    // Any exception from getSourceFile is reported as a warning and treated as "no file".
    try {
      return host.getSourceFile();
    } catch (Exception e) {
      callback.status(new Warning(String.format(
          "Failed to retrieve host '%s' source file, ignoring: %s",
          host.getName(), e.getMessage())));
      return null;
    }
  }

  private GosuHostsFilters() {
  }
}
