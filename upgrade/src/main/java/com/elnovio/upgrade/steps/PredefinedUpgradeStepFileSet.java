/*
 * Enumerates fixed file categories, each made of a path regular expression and a flag saying
 * whether its files are XML. Callers read both values through the UpgradeStepFileSet accessors.
 */
package com.elnovio.upgrade.steps;

import org.jetbrains.annotations.NotNull;

public enum  PredefinedUpgradeStepFileSet implements UpgradeStepFileSet {
    DISPLAY_NAMES(".*\\.en", true)
    ,
    LOCALE_PROPERTIES(".*/locale/.*\\.properties", false)
    ,
    ENTITIES(".*/extensions/.*\\.(eix|eti|etx)", true)
    ,
    GOSU(".*\\.(gs|gsp|gsx)", false)
    ,
    PCFS(".*\\.pcf", true)
    ,
    PLUGINS(".*\\.gwp", true)
    ,
    /**
     * The lookahead only checks the characters after /productmodel/. So
     * a/productmodel/x-lookups.xml fails, while a-lookups/productmodel/x.xml still matches,
     * because the leading .* takes in that earlier segment.
     */
    PRODUCT_MODEL(".*/productmodel/((?!-lookups).)*\\.xml", true) // files with "-lookups" in their path are excluded
    ,
    RULES(".*\\.gr", false)
    ,
    SYSTABLES(".*/systables/.*\\.xml", true)
    ,
    LOOKUPTABLES(".*/lookuptables/.*\\.xml", true)
    ,
    TYPELISTS(".*/extensions/.*\\.(tix|ttx|tti)", true)
    ,
    WORKFLOWS(".*/workflow/.*\\.xml", true)
    ;

    private final boolean isXml;
    private final String pattern;

    PredefinedUpgradeStepFileSet(@NotNull String pathPatternString, boolean isXml) {
        this.pattern = pathPatternString;
        this.isXml = isXml;
    }

    public boolean isXml() {
        return isXml;
    }

    public String getPattern() {
        return pattern;
    }
}
