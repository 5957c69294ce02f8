package com.elnovio.upgrade.smartmerge.merge.matcher;

import java.util.Objects;

/**
 * Key made by a MatchKeyBuilder: nodes of two trees whose keys are equal are linked.
 */
public class MatchKey {

    private final String _name;

    public MatchKey(String name) {
        _name = name;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_name);
    }

    @Override
    public boolean equals(Object obj) {
        // Same class only, so a plain key never equals a combined key of the same name.
        return obj != null && obj.getClass() == getClass() && Objects.equals(_name, ((MatchKey) obj)._name);
    }
}
