/*
 * Byte-array transformation that StatusResolver applies to each version's content.
 */
package com.elnovio.upgrade.plugin.merge.normalizers;

import java.util.function.Function;

@FunctionalInterface
public interface ContentNormalizer extends Function<byte[], byte[]> {
}
