/*
 * Describes a file category by a path pattern string and whether its files are XML.
 */
package com.elnovio.upgrade.steps;

public interface UpgradeStepFileSet {
    boolean isXml();

    String getPattern();
}
