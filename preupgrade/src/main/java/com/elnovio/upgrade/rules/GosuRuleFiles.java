package com.elnovio.upgrade.rules;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;
import io.vavr.collection.Seq;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Finds rule files under the module's config/rules directory that no order.txt makes reachable.
 */
public class GosuRuleFiles {
  private final Path rulesRoot;

  /**
   * Reads and finds rule files
   * @param module   module to find rules in
   */
  public GosuRuleFiles(Module module) {
    rulesRoot = module.resolve("config/rules");
  }

  /**
   * Finds all unreachable rule files
   */
  public Seq<Path> findUnreachableRuleFiles() {
    // Unlisted rule directories are expanded to every regular file below them, so the result holds
    // only files, sorted by Path order.
    return ruleFilesOrDirectories()
      .removeAll(this::isListedInOrderTxt)
      .flatMap(UpgradeCoreFileUtil::walk)
      .filter(Files::isRegularFile)
      .sorted();
  }

  /**
   * Candidates are .gr files and _dir directories at any depth below a rule set directory, not
   * only its direct children.
   */
  private Seq<Path> ruleFilesOrDirectories() {
    return
      UpgradeCoreFileUtil.descendants(rulesRoot) // all directories and files below rulesRoot
        .filter(this::isRuleSetDir) // select valid rule set directories
        .flatMap(UpgradeCoreFileUtil::descendants) // children of a rule set are rule directories or rule files
        .filter(this::isRule);
  }

  /**
   * Returns true if passed {@code file} qualifies as a rule filename
   * @param file  potential rule file
   * @return      true if passed {@code file} qualifies as a rule filename
   */
  private boolean isRule(Path file) {
    return name(file).endsWith(".gr") ||
      name(file).endsWith("_dir");
  }

  /**
   * Returns true if passed {@code ruleDir} is a directory that has ruleset file
   * @param ruleDir  potential directory to check
   * @return         true if passed {@code ruleDir} is a directory that has a ruleset file
   */
  private boolean isRuleSetDir(Path ruleDir) {
    // For "Foo_dir" this gives "Foo.grs", which must sit beside the directory.
    final String correspondingRuleSetFile = name(ruleDir).replace("_dir", ".grs");
    return Files.isDirectory(ruleDir) && name(ruleDir).endsWith("_dir") &&
      Files.exists(ruleDir.getParent().resolve(correspondingRuleSetFile));
  }

  /**
   * Returns true if passed rule file is listed in the corresponding rule set's order.txt file
   * @param ruleFile rule file to find in order.txt
   * @return      true if found in order.txt
   */
  private boolean isListedInOrderTxt(Path ruleFile) {
    // The order.txt consulted is the one in the rule's own parent directory. A line "Foo" matches
    // Foo.gr or Foo_dir there, compared exactly. Without an order.txt nothing in that directory
    // counts as listed.
    final Path ruleSetDir = ruleFile.getParent();
    return UpgradeCoreFileUtil.readFileIfPresent(ruleSetDir.resolve("order.txt"))
      .flatMap(s -> API.List(s + ".gr", s + "_dir"))
      .map(ruleSetDir::resolve)
      .contains(ruleFile);
  }

  private static String name(Path path) {
    return path.getFileName().toString();
  }
}
