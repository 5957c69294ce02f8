/*
 * Chooses a normalizer by file extension, compared in lower case: "gr" gets rule-file stripping,
 * extensions in the settings' text list get line-ending normalization, and anything else passes
 * through unchanged.
 */
package com.elnovio.upgrade.plugin.merge.normalizers;

import com.elnovio.upgrade.plugin.settings.MergeTrackerSettings;

import org.jetbrains.annotations.NotNull;

public final class ContentNormalizers {

    private final MergeTrackerSettings upgradeSettings;

    public ContentNormalizers(@NotNull MergeTrackerSettings upgradeSettings) {
        this.upgradeSettings = upgradeSettings;

    }

    public ContentNormalizer forPath(String path) {
        String extension = extension(path);
        return "gr".equals(extension) ? new GosuRulesNormalizer()
                : upgradeSettings.getTextFileExtensions().contains(extension) ? new TextNormalizer()
                : bytes -> bytes;
    }

    private static String extension(String path) {
        int pos = path.lastIndexOf('.');
        // No dot gives an empty extension; "rules/Check.GR" gives "gr".
        return pos == -1 ? "" : path.substring(pos + 1).toLowerCase();
    }
}
