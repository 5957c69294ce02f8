package com.elnovio.upgrade.plugin.csv;

import java.util.Map;

/**
 * An entity with <i>extra</i> values that didn't match up to any of the bean's declared properties.
 */
public interface WithExtra {
    /**
     * The extra values
     *
     * @return the extra values
     */
    Map<String,String> getExtra();
}
