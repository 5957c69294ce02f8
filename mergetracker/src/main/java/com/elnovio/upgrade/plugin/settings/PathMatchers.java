/*
 * Turns the configured unmergeable and exclude glob patterns into PathMatchers once, in the
 * constructor, and answers per-path questions with them. A blank or invalid pattern becomes a
 * matcher that matches nothing, so one bad setting disables only its own check. Each unmergeable
 * check also asks the UpgradeManager whether a major upgrade is in progress.
 */
package com.elnovio.upgrade.plugin.settings;

import com.elnovio.upgrade.plugin.merge.persistence.IdeSynchronizer;
import com.elnovio.upgrade.plugin.upgrade.Installations;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;

import io.vavr.API;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;

public final class PathMatchers {
    static final String DEFAULT_EXCLUDE_PATTERN = API.List(
            "**/CVS",
            "CVS",
            ".svn",
            ".git",
            "deploy",
            "build",
            "target/classes",
            "generated",
            "out",
            "src",
            "pom.xml",
            "pom.xml.base",
            "*.iml",
            "**/*.properties.merged",
            "plugins/**",
            "logs/**",
            "generated_classes/**"
    ).mkString("glob:{", ",", "}");

    /**
     * Matches every path below config/resources/productmodel, e.g.
     * config/resources/productmodel/a/b.xml.
     */
    static final String DEFAULT_UNMERGEABLE_PATTERN =
            "glob:{config/resources/productmodel}/**";

    private final PathMatcher unmergeableMatcher;
    private final PathMatcher excludeMatcher;
    private final UpgradeManager upgradeManager;

    public PathMatchers(String unmergeablePattern, String excludePattern,
                        UpgradeManager upgradeManager, IdeSynchronizer synchronizer) {
        this.unmergeableMatcher = createExclusionMatcher(unmergeablePattern, synchronizer);
        this.excludeMatcher = createExclusionMatcher(excludePattern, synchronizer);
        this.upgradeManager = upgradeManager;
    }

    /**
     * A path is unmergeable if it matches the unmergeable pattern,
     * or if it is config/config.xml during a major upgrade.
     */
    public boolean isUnmergeable(String path) {
        // When no installations are known, the upgrade counts as not major.
        boolean major = upgradeManager.installations()
                .map(Installations::isMajorUpgrade)
                .getOrElse(false);
        return (major && path.equals("config/config.xml")) ||
                unmergeableMatcher.matches(Paths.get(path));
    }

    /**
     * A path is excluded if it matches the exclude pattern.
     */
    public boolean isExcluded(String path) {
        return excludeMatcher.matches(Paths.get(path));
    }

    private PathMatcher createExclusionMatcher(String pattern, IdeSynchronizer synchronizer) {
        try {
            // getPathMatcher needs the syntax:pattern form, so a pattern without a glob: or regex:
            // prefix throws and is handled below.
            return pattern == null || pattern.trim().isEmpty() ? p -> false :
                    FileSystems.getDefault().getPathMatcher(pattern);
        } catch (Exception e) {
            synchronizer.logWarn(String.format("Failed to create matcher using pattern '%s'", pattern), e);
            return p -> false;
        }
    }
}
