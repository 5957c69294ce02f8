/*
 * Shared helpers for the phone upgraders: the mapper directory path, a regex replace that reports
 * an empty replacement as nothing to do, and whitespace stripping for content comparisons.
 */
package com.elnovio.upgrade.steps.ferrite.pl.phone;

import com.elnovio.upgrade.steps.util.RegexTransformation;

import java.util.Optional;

public final class PhoneMappersUtils {

    static final String GSRC_GW_API_PHONE_PATH = "gsrc/gw/api/phone/";

    private PhoneMappersUtils() {
        // Noninstantiable
    }

    public static Optional<String> replace(final String content, final String pattern, final String replacement) {
        if (!replacement.isEmpty()) {
            return Optional.of(RegexTransformation.replaceAll(pattern, replacement).apply(content));
        }
        return Optional.empty();
    }

    /**
     * Removes whitespace entirely rather than collapsing it.
     */
    static String normalizeWhitespace(String content) {
        return content.replaceAll("\\s+","");
    }

}
