/*
 * Base for solvers that accept any item with one of the given statuses, with no content checks,
 * and whose apply reports success without changing anything. Both checks are final, so subclasses
 * supply only the description key, the id key and the statuses.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class ElnovioAutoMergeSolverBase extends AutoMergeSolverBase {
    protected ElnovioAutoMergeSolverBase(@NotNull @PropertyKey(resourceBundle = "l10n.MergeTrackerBundle") String descriptionKey, @NotNull @PropertyKey(resourceBundle = "l10n.MergeTrackerBundle") String idKey, @NotNull MergeStatus... mergeStatuses) {
        super(descriptionKey, idKey, mergeStatuses);
    }

    @Override
    protected final boolean canAutoMergeContent(final MergeItem item) {
        return true;
    }

    @Override
    public final boolean apply(final MergeItem item) {
        return true;
    }
}
