/*
 * Declares the settings contract: reading and editing state, change notification, and views
 * derived from the state such as path matchers, text extensions and merge options, plus shared
 * defaults.
 */
package com.elnovio.upgrade.plugin.settings;

import com.elnovio.upgrade.plugin.merge.ResolutionStrategy;

import io.vavr.API;
import io.vavr.collection.Traversable;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public interface MergeTrackerSettings {


    /**
     * DefaultUpgradeSettings treats a null choice as MERGE_TRACKER.
     */
    enum SmartMergeSetting {
        NOWHERE,
        MERGE_TRACKER,
        EVERYWHERE
    }

    long MERGE_ITEMS_CACHE_MAX_SIZE = 200_000L;

    @NotNull
    PathMatchers createMatchers();

    @NotNull
    Set<String> getTextFileExtensions();

    void loadState(UpgradeSettingsState state);

    /**
     * Applies the consumer to the state, stores the result and returns the edited state.
     */
    UpgradeSettingsState modifyState(Consumer<UpgradeSettingsState> consumer);

    void notifyStateChanged();

    @NotNull
    UpgradeSettingsState getState();

    @NotNull
    SmartMergeSetting getSmartMergeSetting();

    boolean smartDiffIsAllowed();

    boolean getUseSmartMergeForXml();

    boolean getGroupElementsByTypeByDefault();

    @NotNull
    ResolutionStrategy getResolutionStrategy();

    /**
     * Default content of textExtensions: joined with ", " into one string, then split back into a
     * set by getTextFileExtensions.
     */
    Traversable<String> DEFAULT_TEXT_FILE_EXTENSIONS = API.Set(
            "LICENSE", "bas", "bat", "cfg", "conf", "css", "csv", "descriptor", "dti", "eix", "en", "eti", "etx",
            "fp", "gosu", "gr", "gradle", "grs", "gs", "gsm", "gsp", "gst", "gsx", "gwp", "htm", "html", "java", "js", "json", "jsp",
            "lst", "md", "merged", "pcf", "properties", "py", "rb", "rtf", "scss", "sh", "spec", "sql", "tix",
            "tti", "ttx", "txt", "vm", "wsc", "wsdd", "wsdl", "xml", "xsd", "xsl", "yml", "yaml"
    );
}
