/*
 * Decodes UTF-8, normalizes line endings through LineEndings and re-encodes; null input gives
 * null.
 */
package com.elnovio.upgrade.plugin.merge.normalizers;

import com.elnovio.upgrade.common.util.LineEndings;

import java.nio.charset.StandardCharsets;

class TextNormalizer implements ContentNormalizer {

    @Override
    public byte[] apply(byte[] input) {
        return input == null
                ? null
                : LineEndings.normalize(new String(input, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
    }

}
