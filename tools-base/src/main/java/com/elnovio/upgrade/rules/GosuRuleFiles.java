/*
 * Finds Gosu rule files under a module's config/rules tree that no order.txt names. A rule-set
 * directory is a directory named X_dir with a sibling X.grs. Inside each one, entries ending in
 * .gr or _dir are candidates. Candidates that their directory's order.txt does not list are kept,
 * directories among them are expanded into their regular files, and the result is sorted.
 */
package com.elnovio.upgrade.rules;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;
import io.vavr.collection.Seq;

import java.nio.file.Files;
import java.nio.file.Path;

public class GosuRuleFiles {

    private final Path rulesRoot;

    public GosuRuleFiles(Module module) {
        this.rulesRoot = module.resolve("config/rules");
    }

    /**
     * @return the list of all rule files that is not listed in order.txt files
     */
    public Seq<Path> findUnreachableRuleFiles() {
        return ruleFilesOrDirectories()
            .reject(this::isListedInOrderTxt)
            .flatMap(path -> UpgradeCoreFileUtil.walk(path, Files::isRegularFile)) // convert directory to subtree of regular files
            .sorted();
    }

    /**
     * @return the list of Gosu rule files or directories they are stored in
     */
    private Seq<Path> ruleFilesOrDirectories() {
        return UpgradeCoreFileUtil.descendants(rulesRoot, this::isRuleSetDir)
            .flatMap(path -> UpgradeCoreFileUtil.descendants(path, this::isRule));
    }

    private boolean isRule(Path path) {
        // _dir entries count as rules too, so an unlisted rule directory is reported as every
        // regular file beneath it.
        return name(path).endsWith(".gr") || name(path).endsWith("_dir");
    }

    private boolean isRuleSetDir(Path path) {
        // replace changes every "_dir", so "Claims_dir" maps to "Claims.grs".
        String correspondingRuleSetFile = name(path).replace("_dir", ".grs");
        return Files.isDirectory(path) &&
            name(path).endsWith("_dir") &&
            Files.exists(path.getParent().resolve(correspondingRuleSetFile));
    }

    private boolean isListedInOrderTxt(Path ruleFile) {
        Path ruleSetDir = ruleFile.getParent();
        // Each name N read from the sibling order.txt matches both N.gr and N_dir in the same
        // directory.
        return UpgradeCoreFileUtil.readFileIfPresent(ruleSetDir.resolve("order.txt"))
            .flatMap(name -> API.List(name + ".gr", name + "_dir"))
            .map(ruleSetDir::resolve)
            .contains(ruleFile);
    }

    private static String name(Path path) {
        return path.getFileName().toString();
    }

}
