/*
 * Computes one location's status: it picks a normalizer by the primary path, reads and normalizes
 * every version's bytes, asks the settings' matchers whether the path is unmergeable, and passes
 * both to the injected computeStatus function. The status rule itself lives in that function, so
 * this class only gathers its inputs. The constructor is private, so instances come only from the
 * Builder.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.plugin.merge.normalizers.ContentNormalizer;
import com.elnovio.upgrade.plugin.merge.normalizers.ContentNormalizers;
import com.elnovio.upgrade.plugin.settings.MergeTrackerSettings;

import io.vavr.Function2;

import org.jetbrains.annotations.NotNull;

public final class StatusResolver {

    private final ConfigContentReader contentReader;
    private final ContentNormalizers normalizers;
    private final MergeTrackerSettings settings;
    private final Function2<VersionedContent, Boolean, Status> computeStatus;

    private StatusResolver(
            @NotNull ConfigContentReader contentReader,
            @NotNull MergeTrackerSettings settings,
            @NotNull ContentNormalizers normalizers,
            @NotNull Function2<VersionedContent, Boolean, Status> computeStatus) {
        this.contentReader = contentReader;
        this.normalizers = normalizers;
        this.settings = settings;
        this.computeStatus = computeStatus;
    }

    public Status resolve(Locations locations) {
        ContentNormalizer normalizer = normalizers.forPath(locations.primaryPath());
        VersionedContent content
                = contentReader.read(locations).map(normalizer);
        // Matchers are built afresh on every call rather than kept in a field.
        boolean unmergable = settings.createMatchers()
                .isUnmergeable(locations.primaryPath());
        return computeStatus.apply(content, unmergable);
    }

    /**
     * Reads raw content without normalization, unlike resolve, and returns null when the facade's
     * result is empty.
     */
    public SmartMergeResult smartMerge(Locations locations) {
        return SmartMergeFacade.smartMerge(contentReader.read(locations))
                .orElse(null);
    }

    public static class Builder {

        private ConfigContentReader contentReader;
        private MergeTrackerSettings settings;
        private ContentNormalizers normalizers;
        private Function2<VersionedContent, Boolean, Status> computeStatus;

        public Builder withContentReader(@NotNull ConfigContentReader contentReader) {
            this.contentReader = contentReader;
            return this;
        }

        public Builder withSettings(@NotNull MergeTrackerSettings settings) {
            this.settings = settings;
            return this;
        }

        public Builder withNormalizers(@NotNull ContentNormalizers normalizers) {
            this.normalizers = normalizers;
            return this;
        }

        public Builder withComputeStatus(@NotNull Function2<VersionedContent, Boolean, Status> computeStatus) {
            this.computeStatus = computeStatus;
            return this;
        }

        /**
         * Fields are passed exactly as set and nothing is checked, so every with-method must be
         * called first or the resolver holds null.
         */
        public StatusResolver build() {
            return new StatusResolver(contentReader, settings, normalizers, computeStatus);
        }
    }
}
