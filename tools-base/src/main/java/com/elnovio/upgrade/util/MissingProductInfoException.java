/*
 * Displayable error for missing product information, carrying a display key and its message
 * arguments.
 */
package com.elnovio.upgrade.util;

import com.elnovio.upgrade.common.exception.DisplayableException;

public class MissingProductInfoException extends DisplayableException {

    public MissingProductInfoException(String displaykey, Object... args) {
        super(displaykey, args);
    }
}
