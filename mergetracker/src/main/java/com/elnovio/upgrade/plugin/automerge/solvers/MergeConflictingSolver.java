/*
 * Auto-merge solver for BOTH_EDIT items whose conflicts have all been resolved; saving is handed
 * to the SaveStrategy and StatusResolver passed up to AbstractMergeConflictingSolver.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.ChangeStat;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.StatusResolver;

public final class MergeConflictingSolver extends AbstractMergeConflictingSolver {
    public MergeConflictingSolver(final StatusResolver statusResolver,
                                  final SaveStrategy strategy) {
        super(
                statusResolver,
                "automerge.autoMergeConflicts",
                "automerge.autoMergeConflicts.id",
                strategy,
                MergeStatus.BOTH_EDIT
        );
    }

    @Override
    protected boolean canAutoMergeContent(final MergeItem item) {
        // All four must hold: the item has changes, none is an unresolved conflict, at least one
        // is a resolved conflict, and it is unlocked. An item with no changes is refused.
        return !item.status().changes().isEmpty() &&
                !item.status().hasChanges(ChangeStat.UnresolvedConflicts) &&
                item.status().hasChanges(ChangeStat.ResolvedConflicts) &&
                !item.isLocked();
    }
}
