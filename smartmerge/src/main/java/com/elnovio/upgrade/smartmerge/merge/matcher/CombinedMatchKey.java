/*
 * A match key that counts as equal only when its name and every component key are equal, compared
 * in order.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Combines multiple keys from combinators to create a combined key.
 */
public class CombinedMatchKey extends MatchKey {

    /**
     * Elements may be null or lists; order matters for equality.
     */
    private final Object[] _keys;

    @Override
    public String toString() {
        return super.toString() + Stream.of(_keys).map(String::valueOf).collect(Collectors.joining(", "));
    }

    public CombinedMatchKey(String name, Object... keys) {
        super(name);
        _keys = keys;
    }

    @Override
    public int hashCode() {
        // Objects.hash over the array matches the element-wise Arrays.equals below, keeping
        // hashCode consistent with equals.
        return Objects.hash(super.hashCode(), Objects.hash(_keys));
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares elements with equals, so list components compare element by
        // element.
        return super.equals(obj)
                && obj instanceof CombinedMatchKey
                && Arrays.equals(_keys, ((CombinedMatchKey) obj)._keys);
    }
}
