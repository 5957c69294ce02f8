/*
 * Auto-merge solver for BOTH_EDIT items with no conflicts at all; it is wired like
 * MergeConflictingSolver but uses the opposite conflict test.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.ChangeStat;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.StatusResolver;

public final class MergeNonConflictingSolver extends AbstractMergeConflictingSolver {
    public MergeNonConflictingSolver(final StatusResolver statusResolver,
                                     final SaveStrategy strategy) {
        super(
                statusResolver,
                "automerge.autoMergeIfNoConflicts",
                "automerge.autoMergeIfNoConflicts.id",
                strategy,
                MergeStatus.BOTH_EDIT
        );
    }

    @Override
    protected boolean canAutoMergeContent(final MergeItem item) {
        // Any conflict, resolved or not, rules the item out, as does a lock; unlike
        // MergeConflictingSolver, an empty change list passes.
        return !item.status().hasChanges(ChangeStat.UnresolvedConflicts) &&
                !item.status().hasChanges(ChangeStat.ResolvedConflicts) &&
                !item.isLocked();
    }
}
