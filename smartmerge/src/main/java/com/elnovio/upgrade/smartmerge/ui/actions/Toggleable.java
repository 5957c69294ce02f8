package com.elnovio.upgrade.smartmerge.ui.actions;

/**
 * Marks action as one with state toggled on and off between invocations.
 */
public interface Toggleable {
}
