/*
 * A replace-all over a compiled regex that can skip individual matches. Each match is offered to a
 * predicate, and only accepted matches are replaced, so rejected ones stay as they were. Instances
 * come only from the two factories, and null replacement or filter is rejected at construction.
 */
package com.elnovio.upgrade.steps.util;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTransformation implements Function<String, String> {
    private final Pattern pattern;
    private final String replacement;

    private final Predicate<String> fragmentFilter;

    private RegexTransformation(final String regex, final String replacement, final Predicate<String> fragmentFilter) {
        this.pattern = Pattern.compile(regex);
        // The replacement follows Matcher rules: $n inserts a group, and a literal $ or \ must be
        // escaped.
        this.replacement = Objects.requireNonNull(replacement);

        this.fragmentFilter = Objects.requireNonNull(fragmentFilter);
    }

    public static RegexTransformation replaceAll(final String regex, final String replacement, final Predicate<String> fragmentFilter) {
        return new RegexTransformation(regex, replacement, fragmentFilter);
    }

    public static RegexTransformation replaceAll(final String regex, final String replacement) {
        return new RegexTransformation(regex, replacement, fragment -> true);
    }

    @Override
    public String apply(final String text) {
        final Matcher matcher = pattern.matcher(text);
        final StringBuffer result = new StringBuffer();

        while (matcher.find()) {
            if (fragmentFilter.test(matcher.group())) {
                // A skipped match leaves the append position unchanged, so its text is copied by
                // the next appendReplacement or appendTail. Example: regex "a+", replacement "b"
                // and filter length < 3 turn "a aaa" into "b aaa".
                matcher.appendReplacement(result, replacement);
            }
        }

        matcher.appendTail(result);
        return result.toString();
    }
}
