/*
 * Wraps a status computation with a Guava cache keyed by content checksums, merge type and the
 * unmergable flag, so repeated inputs reuse the cached status.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.cache.Cache;

import io.vavr.API;
import io.vavr.Function2;

public final class CachedComputeStatus implements Function2<VersionedContent, Boolean, Status> {

    private final Cache<String, Status> cache;
    private final Function2<VersionedContent, Boolean, Status> computeStatus;

    public CachedComputeStatus(Function2<VersionedContent, Boolean, Status> computeStatus,
                               Cache<String, Status> cache) {
        this.cache = cache;
        this.computeStatus = computeStatus;
    }

    @Override
    public Status apply(VersionedContent content, Boolean unmergable) {
        // Try(...).get() rethrows any failure from the cache lookup or the computation instead of
        // returning a result.
        return API.Try(() -> cache.get(cacheKey(content, unmergable), () ->
            computeStatus.apply(content, unmergable)
        )).get();
    }

    private static String cacheKey(VersionedContent content, boolean unmergable) {
        // Each version-to-checksum pair is turned to text and sorted, so the key does not depend
        // on map iteration order; absent content contributes a null checksum.
        return  content.asMap()
                .mapValues(ByteArrayHashFunction::checksum)
                .map(Object::toString)
                .sorted()
                .append(String.valueOf(content.mergeType()))
                .append(String.valueOf(unmergable))
                .mkString();
    }

}
