/*
 * Strips line breaks, tabs, spaces and every occurrence of the text "return" from UTF-8 content,
 * so files differing only in those yield equal bytes; null passes through.
 */
package com.elnovio.upgrade.plugin.merge.normalizers;

import java.nio.charset.StandardCharsets;

final class GosuRulesNormalizer implements ContentNormalizer {
    private static final String EMPTY = "";

    @Override
    public byte[] apply(byte[] input) {
        return input == null
                ? null
                : clearRuleFileContent(new String(input, StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String clearRuleFileContent(String content) {
        // Example: "return x;" followed by a newline becomes "x;".
        return content.replaceAll("\\R", EMPTY)
                .replaceAll("\\t", EMPTY)
                .replaceAll("return", EMPTY)
                .replaceAll(" ", EMPTY);
    }
}
