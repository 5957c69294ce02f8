/*
 * Holds each version's bytes with a merge type that supplies the size limit and the parser. map
 * returns a new instance with transformed bytes and the same merge type.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import io.vavr.API;
import io.vavr.CheckedFunction0;
import io.vavr.collection.Map;
import io.vavr.control.Try;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

public final class VersionedContent {
    private final Map<Version, byte[]> content;
    private final MergeType mergeType;

    VersionedContent(Map<Version, byte[]> content, MergeType mergeType) {
        this.content = content;
        this.mergeType = mergeType;
    }

    public VersionedContent map(Function<byte[], byte[]> function) {
        return new VersionedContent(content.mapValues(function), mergeType);
    }

    /**
     * Returns null both when the version is absent and when its stored bytes are null.
     */
    public byte[] get(Version version) {
        return asMap().get(version).getOrNull();
    }

    public MergeType mergeType() {
        return mergeType;
    }

    /**
     * Null entries are skipped; with a limit of 1000, arrays of 800 and 1200 bytes give true.
     */
    public boolean isTooLarge() {
        return asMap().values()
                .filter(Objects::nonNull)
                .exists(bytes -> bytes.length > mergeType.smartToolDocumentSizeLimit());
    }

    /**
     * Every version is parsed at once; a parse failure is kept as a Failure for that version
     * instead of being thrown.
     */
    public Map<Version, Try<MergeNodeTree>> parse() {
        return content.mapValues(this::tryParse);
    }

    public Map<Version, byte[]> asMap() {
        return content;
    }

    private Try<MergeNodeTree> tryParse(byte[] bytes) {
        // The intersection cast makes the lambda serializable.
        return API.Try((CheckedFunction0<MergeNodeTree> & Serializable) () -> mergeType.serializer().parseBytes(bytes));
    }
}
