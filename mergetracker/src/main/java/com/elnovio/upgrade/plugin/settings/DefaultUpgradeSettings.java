/*
 * Implements the settings interface by handing all storage to an UpgradeSettingsRepository and
 * deriving helpers from the stored state. Each getter reads the state anew, so a later loadState
 * or modifyState shows up at once. modifyState reads the state, lets the caller edit it, then
 * writes it back. Listeners are told of changes only when notifyStateChanged is called.
 */
package com.elnovio.upgrade.plugin.settings;

import com.elnovio.upgrade.plugin.merge.ResolutionStrategies;
import com.elnovio.upgrade.plugin.merge.ResolutionStrategy;
import com.elnovio.upgrade.plugin.merge.persistence.IdeSynchronizer;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;

import io.vavr.API;
import io.vavr.collection.CharSeq;

import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class DefaultUpgradeSettings implements MergeTrackerSettings {
    private final UpgradeSettingsListener listener;
    private final UpgradeManager upgradeManager;
    private final IdeSynchronizer synchronizer;
    private final UpgradeSettingsRepository settingsRepository;

    public DefaultUpgradeSettings(UpgradeSettingsListener listener,
                                  @NotNull UpgradeManager upgradeManager,
                                  @NotNull IdeSynchronizer synchronizer,
                                  UpgradeSettingsRepository settingsRepository) {
        this.listener = listener;
        this.upgradeManager = upgradeManager;
        this.synchronizer = synchronizer;
        this.settingsRepository = settingsRepository;
    }

    @Override
    @NotNull
    public final UpgradeSettingsState getState() {
        return settingsRepository.getState();
    }

    @Override
    public final void loadState(@NotNull UpgradeSettingsState state) {
        settingsRepository.loadState(state);
    }

    @Override
    public final UpgradeSettingsState modifyState(Consumer<UpgradeSettingsState> consumer) {
        // The consumer edits the object returned by getState, and only the loadState call stores
        // it. With InMemSettingsRepository that object is a copy, so skipping loadState would lose
        // the edits. The edited object itself is returned.
        UpgradeSettingsState state = getState();
        consumer.accept(state);
        loadState(state);
        return state;
    }

    @Override
    public final void notifyStateChanged() {
        // Fires unconditionally; nothing here checks whether the patterns actually differ.
        listener.patternsUpdated();
    }

    @Override
    @NotNull
    public final PathMatchers createMatchers() {
        UpgradeSettingsState state = getState();
        // Matchers hold a snapshot of the patterns, so later pattern edits need a fresh
        // createMatchers call.
        return new PathMatchers(state.unmergeablePattern, state.excludePattern, upgradeManager, synchronizer);
    }

    @Override
    @NotNull
    public final Set<String> getTextFileExtensions() {
        // Splits on runs of whitespace and commas, so "txt, xml  json" yields {txt, xml, json},
        // and repeated entries collapse into one set element.
        return API.CharSeq(getState().textExtensions)
                .split("[\\s,]+")
                .map(CharSeq::toString)
                .toJavaSet();
    }

    @Override
    @NotNull
    public final SmartMergeSetting getSmartMergeSetting() {
        SmartMergeSetting setting = getState().smartMergeSetting;
        // A null setting falls back to MERGE_TRACKER, the same value as the field default.
        return setting == null ? SmartMergeSetting.MERGE_TRACKER : setting;
    }

    @Override
    public final boolean smartDiffIsAllowed() {
        return getState().smartDiffAllowed;
    }

    @Override
    public final boolean getUseSmartMergeForXml() {
        return getState().useSmartMergeForGenericXml;
    }

    @Override
    public final boolean getGroupElementsByTypeByDefault() {
        return getState().groupElementsByTypeByDefault;
    }

    @Override
    @NotNull
    public ResolutionStrategy getResolutionStrategy() {
        // unresolveChangedFiles true, the default, selects tagging; false selects the do-nothing
        // strategy.
        return getState().unresolveChangedFiles
                ? ResolutionStrategies.TAGGING_RESOLUTION_STRATEGY
                : ResolutionStrategies.DO_NOTHING;
    }
}
