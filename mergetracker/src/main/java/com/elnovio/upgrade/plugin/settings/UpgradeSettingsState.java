/*
 * Holds each user-editable setting as a public mutable field with its default, and supports
 * copying and comparison. All fields are Strings, an enum or booleans, so the shallow Object.clone
 * already gives an independent copy. equals and hashCode cover all eight fields, while
 * hasDifferentPatternsAndTextExtThan looks only at the three string fields.
 */
package com.elnovio.upgrade.plugin.settings;

import io.vavr.API;

import java.util.Objects;

public final class UpgradeSettingsState implements Cloneable {
    // Paths excluded from the upgrade
    public String excludePattern = PathMatchers.DEFAULT_EXCLUDE_PATTERN;
    // Paths treated as 'unmergeable'
    public String unmergeablePattern = PathMatchers.DEFAULT_UNMERGEABLE_PATTERN;
    /**
     * The default extension list joined with comma and space, parsed back by
     * getTextFileExtensions.
     */
    public String textExtensions = MergeTrackerSettings.DEFAULT_TEXT_FILE_EXTENSIONS.mkString(", ");
    public MergeTrackerSettings.SmartMergeSetting smartMergeSetting = MergeTrackerSettings.SmartMergeSetting.MERGE_TRACKER;
    public boolean smartDiffAllowed = true;
    public boolean useSmartMergeForGenericXml = true;
    public boolean groupElementsByTypeByDefault = false;
    public boolean unresolveChangedFiles = true;

    @Override
    protected final UpgradeSettingsState clone() {
        // super.clone succeeds because the class is Cloneable; Try.get would rethrow if it failed.
        return API.Try(super::clone).map(UpgradeSettingsState.class::cast).get();
    }

    boolean hasDifferentPatternsAndTextExtThan(UpgradeSettingsState other) {
        // These three fields feed createMatchers and getTextFileExtensions. equals is called on
        // this instance's fields, so they must be non-null here.
        return !excludePattern.equals(other.excludePattern) ||
                !unmergeablePattern.equals(other.unmergeablePattern) ||
                !textExtensions.equals(other.textExtensions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UpgradeSettingsState that = (UpgradeSettingsState) o;
        return smartDiffAllowed == that.smartDiffAllowed &&
                useSmartMergeForGenericXml == that.useSmartMergeForGenericXml &&
                Objects.equals(excludePattern, that.excludePattern) &&
                Objects.equals(unmergeablePattern, that.unmergeablePattern) &&
                Objects.equals(textExtensions, that.textExtensions) &&
                smartMergeSetting == that.smartMergeSetting &&
                groupElementsByTypeByDefault == that.groupElementsByTypeByDefault &&
                unresolveChangedFiles == that.unresolveChangedFiles;
    }

    @Override
    public int hashCode() {
        return Objects.hash(excludePattern, unmergeablePattern, textExtensions, smartMergeSetting,
                smartDiffAllowed, useSmartMergeForGenericXml, groupElementsByTypeByDefault, unresolveChangedFiles);
    }
}
