package com.elnovio.upgrade.smartmerge.ui.actions;

/**
 * Marks actions that do not modify the edited content.
 */
public interface ReadOnlyAction {
}
