/*
 * Supports the command-line preupgrade tool by working out which Gosu source kinds to process and
 * printing an upgrade plan that lists each phase's steps with bundle messages. It also opens an
 * append-mode log file and follows chains of prior-version directories recorded in
 * upgrade.properties to find the source system. The helpers are static and share no state:
 * printUpgradePlan drives the two printSteps overloads, and findSourceSystemPath relies on
 * findUpgradeProperties and readProperties.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeStep;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;
import com.elnovio.upgrade.plan.PreupgradePlanBundle;
import com.elnovio.upgrade.upgrade.PreupgradeExecutionPhase;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import static com.elnovio.upgrade.cmdline.PreupgradeCmdlineBundle.preupgradeBundle;
import static com.elnovio.upgrade.common.util.UpgradeCommonConstants.UPGRADE_PROPERTIES_LOCATIONS;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.WRITE;

public final class PreupgradeUtil {
  public static Set<GosuSourceKind> computeSourceKindsToUpgrade(PreupgradeArguments args) {
    // The LinkedHashSet keeps the enum's declaration order, so the printed kinds follow it;
    // skipped kinds that are repeated or already absent change nothing.
    Set<GosuSourceKind> result = new LinkedHashSet<>(Arrays.asList(GosuSourceKind.values()));
    result.removeAll(Arrays.asList(args._skipKinds));
    return result;
  }

  public static void printUpgradePlan(PreupgradeArguments arguments, Consumer<String> println, PreupgradeExecutionPhase... phases) {
    println.accept(preupgradeBundle().message("cmdline.preupgrade.upgradePlan.kinds") + Joiner.on(", ").join(computeSourceKindsToUpgrade(arguments)));
    println.accept("");
    println.accept("");
    println.accept(preupgradeBundle().message("cmdline.preupgrade.upgradePlan.steps"));
    println.accept("");
    println.accept("");
    printSteps(println, phases);
  }

  private static void printSteps(Consumer<String> println, PreupgradeExecutionPhase... phases) {
    for (int phase = 0; phase < phases.length; phase++) {
      // The zero-based array index is passed as the phase number shown in each step header, so
      // steps of the first phase print with 0.
      printSteps(println, phase, phases[phase].sourceSteps());
    }
  }

  private static void printSteps(Consumer<String> println, int phase, PreupgradeStep... steps) {
    for (PreupgradeStep step : steps) {
      println.accept(preupgradeBundle().message("cmdline.preupgrade.stepHeader", step.name(), phase));
      // The underline has one dash per character of the step name, so a 7-character name gets
      // seven dashes.
      println.accept(Strings.repeat("-", step.name().length()));
      println.accept(PreupgradePlanBundle.message(step.name() + ".description"));
      println.accept("");
    }
  }

  public static PrintWriter openServerLog(Path base, String path) throws IOException {
    // "-" means no log at all, so callers receive null and must handle it.
    if (path.equals("-")) {
      return null;
    }
    Path log = base.resolve(path);
    // Missing parent directories are created first; the writer appends to an existing log instead
    // of truncating it, and autoflush pushes each println out at once.
    Files.createDirectories(log.getParent());
    return new PrintWriter(
      Files.newBufferedWriter(log, UpgradeCommonFileUtil.UTF8_CHARSET, CREATE, APPEND, WRITE),
      true);
  }

  private PreupgradeUtil() {
  }

  public static Path findSourceSystemPath(Path productPath) {
    Set<Path> seenPaths = new HashSet<>();
    while (true) {
      //detect cycles -- just in case
      if (!seenPaths.add(productPath)) {
        throw new IllegalStateException("cycle detected in upgrader.priorversion.dir values");
      }

      //we may be given .../tmp/cfg-upgrade while we expect the directory two levels above it
      if (productPath.endsWith("tmp/cfg-upgrade")) {
        // For example, /a/b/tmp/cfg-upgrade becomes /a/b.
        productPath = productPath.getParent().getParent();
      }

      //locate upgrade.properties file (various possible locations)
      Path upgradeProperties = findUpgradeProperties(productPath);
      if (upgradeProperties == null) {
        return productPath;
      }

      //read properties file
      Properties props = readProperties(upgradeProperties);
      if (props == null) {
        // An unreadable properties file ends the search with null, whereas a missing one returns
        // the current path.
        return null;
      }

      //find out prior version and use it if present
      String priorPath = props.getProperty("upgrader.priorversion.dir");
      if (priorPath != null) {
        // A relative value here is resolved against the process's working directory, not the
        // current product path.
        productPath = Paths.get(priorPath);
        continue;
      }

      //no prior version specified => return the product path just detected
      return productPath;
    }
  }

  @Nullable
  private static Properties readProperties(Path path) {
    Properties props = new Properties();
    try (InputStream in = Files.newInputStream(path)) {
      props.load(in);
      return props;
    } catch (IOException e) {
      return null;
    }
  }

  private static Path findUpgradeProperties(Path root) {
    // The first location that exists as a regular file wins; null means none matched.
    for (String relPath : UPGRADE_PROPERTIES_LOCATIONS) {
      Path path = root.resolve(relPath);
      if (Files.isRegularFile(path)) {
        return path;
      }
    }
    return null;
  }
}
