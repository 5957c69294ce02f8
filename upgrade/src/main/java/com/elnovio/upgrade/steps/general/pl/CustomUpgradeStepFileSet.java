/*
 * A file set defined by a caller-supplied regular expression. getPattern returns that expression
 * unchanged and isXml always reports false.
 */
package com.elnovio.upgrade.steps.general.pl;

import com.elnovio.upgrade.steps.UpgradeStepFileSet;

public final class CustomUpgradeStepFileSet implements UpgradeStepFileSet {

    private final String regexp;

    public CustomUpgradeStepFileSet(final String regexp) {
        this.regexp = regexp;
    }

    @Override
    public boolean isXml() {
        return false;
    }

    @Override
    public String getPattern() {
        return regexp;
    }

    @Override
    public String toString() {
        return "CustomUpgradeStepFileSet{" +
                "regexp='" + regexp + '\'' +
                '}';
    }
}
