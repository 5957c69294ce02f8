package com.elnovio.upgrade.plugin.merge;

/**
 * Marker type for save requests that should be ignored.
 */
public interface IgnoredSaveRequestor {
}
