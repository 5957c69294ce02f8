/*
 * Static helpers that read an analyzer's Supports annotation to find which source kinds it
 * handles, and that map a pre-upgrade step and a release to an analyzer class by a naming
 * convention. The class lookup tries a package for the given release first and falls back to a
 * shared base package. stepNameForAnalyzer reverses the convention by stripping the class suffix
 * from an analyzer's simple name.
 */
package com.elnovio.upgrade.common.analyzers.spi;

import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeStep;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class UpgradeAnalyzers {

  public static boolean supportsSource(UpgradeAnalyzer upgradeAnalyzer, GosuSourceKind gosuSourceKind) {
    return supportedSources(upgradeAnalyzer).contains(gosuSourceKind);
  }

  /**
   * Union of each analyzer's kinds; called with no arguments it returns an empty set.
   */
  public static Set<GosuSourceKind> supportedSources(UpgradeAnalyzer ... upgradeAnalyzers) {
    Set<GosuSourceKind> sourceKinds = new HashSet<GosuSourceKind>();
    for (UpgradeAnalyzer analyzer : upgradeAnalyzers) {
      sourceKinds.addAll(supportedSources(analyzer));
    }
    return sourceKinds;
  }

  public static Set<GosuSourceKind> supportedSources(UpgradeAnalyzer upgradeAnalyzer) {
    Supports supports = upgradeAnalyzer.getClass().getAnnotation(Supports.class);
    // A present but empty annotation would mean the analyzer supports nothing, so it is rejected
    // rather than read.
    if (supports != null && supports.value().length == 0) {
      throw new IllegalStateException(Supports.class + " annotation should not be used with empty list of supported sources. Remove annotation to indicate the analyzer supports all Gosu hosts");
    }
    // No annotation means every GosuSourceKind value.
    GosuSourceKind[] sourceKinds = supports == null ? GosuSourceKind.values() : supports.value();
    return new HashSet<GosuSourceKind>(Arrays.asList(sourceKinds));
  }

  public static Class<? extends UpgradeAnalyzer> getUpgradeAnalyzerClass(PreupgradeStep preupgradeStep, Release release) throws ClassNotFoundException {
    // Try to find analyzer with name PreupgradeStepAnalyzer for given release
    try {
      // Example: step CaseSensitivity with release EMERALD looks up
      // com.elnovio.upgrade.agent.emerald.analyzers.CaseSensitivityAnalyzer.
      return getUpgradeAnalyzerClass(preupgradeStep, release.name().toLowerCase(Locale.ROOT));
    } catch (ClassNotFoundException initialException) {
      // Did not find it? Then use analyzer in base for this step
      try {
        return getUpgradeAnalyzerClass(preupgradeStep, "base");
      } catch (ClassNotFoundException e) {
        // Rethrows the release-specific failure, so the error names the first class tried rather
        // than the base one.
        throw initialException;
      }
    }
  }

  private static Class<? extends UpgradeAnalyzer> getUpgradeAnalyzerClass(PreupgradeStep preupgradeStep, String releaseName) throws ClassNotFoundException {
    // Find analyzer for specific release
    final String className = PACKAGE_PREFIX.replace("<RELEASE>", releaseName) + preupgradeStep.name() + CLASS_SUFFIX;
    final ClassLoader classLoader = PreupgradeStep.class.getClassLoader();
    // Passing false skips static initialization of the class; asSubclass throws ClassCastException
    // if the class found does not implement UpgradeAnalyzer.
    return Class.forName(className, false, classLoader).asSubclass(UpgradeAnalyzer.class);
  }

  public static String stepNameForAnalyzer(UpgradeAnalyzer analyzer) {
    // Example: CaseSensitivityAnalyzer gives CaseSensitivity; a name without the trailing suffix
    // comes back unchanged.
    return analyzer.getClass().getSimpleName().replaceFirst(CLASS_SUFFIX + "$", "");
  }

  private UpgradeAnalyzers() {
  }

  /**
   * <RELEASE> is replaced by the lower-cased release name or by base.
   */
  private static final String PACKAGE_PREFIX = "com.elnovio.upgrade.agent.<RELEASE>.analyzers.";
  private static final String CLASS_SUFFIX = "Analyzer";

}
