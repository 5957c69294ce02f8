/*
 * Computes a CRC32 checksum of a byte array as a hex string, passing null through as null.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;

public final class ByteArrayHashFunction {

    private static final HashFunction hashFunction = Hashing.crc32();

    static String checksum(byte[] bytes) {
        return bytes == null ? null : hashFunction.newHasher().putBytes(bytes).hash().toString();
    }

    private ByteArrayHashFunction() {}

}
