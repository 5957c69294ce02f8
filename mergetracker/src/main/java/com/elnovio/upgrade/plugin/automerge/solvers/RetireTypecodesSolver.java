/*
 * Auto-merge solver that rewrites typelist items with RetireTypecodes and saves the result through
 * the supplied SaveStrategy. canResolveItems admits a batch only if it holds a typelist and no
 * locked item, canAutoMergeContent filters single items, and apply runs the rewrite. The solver is
 * off unless the user selects it.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.RetireTypecodes;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.ChangeStat;
import com.elnovio.upgrade.plugin.merge.ConfigContentReader;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;

import java.util.List;
import java.util.Optional;

public class RetireTypecodesSolver extends AutoMergeSolverBase {

    private final ConfigContentReader contentReader;
    private SaveStrategy strategy;

    public RetireTypecodesSolver(ConfigContentReader contentReader, final SaveStrategy strategy) {
        super("automerge.retiredTypecodes",
                "automerge.retiredTypecodes.id",
                MergeStatus.GW_ADD,
                MergeStatus.GW_EDIT,
                MergeStatus.BOTH_EDIT);
        this.contentReader = contentReader;
        this.strategy = strategy;
    }

    @Override
    public boolean isSelectedByDefault() {
        return false;
    }

    @Override
    protected boolean canAutoMergeContent(MergeItem item) {
        // GW_ADD items qualify outright; GW_EDIT and BOTH_EDIT items qualify only through the
        // helper below. A locked item never qualifies.
        return (isGwAddStatus(item) || hasUnresolvedConflicts(item)) && !item.isLocked();
    }

    private boolean hasUnresolvedConflicts(MergeItem item) {
        // True when the item has at least one change and none of its changes is an unresolved
        // conflict.
        return !item.status().hasChanges(ChangeStat.UnresolvedConflicts) && !item.status().changes().isEmpty();
    }

    @Override
    public boolean apply(MergeItem item) throws Exception {
        final RetireTypecodes retireTypecodes = new RetireTypecodes(contentReader);
        Optional<String> mergedTreeContent = retireTypecodes.applyAutomatically(item);
        if (mergedTreeContent.isPresent()) {
            strategy.save(item, mergedTreeContent.get());
            return true;
        }
        return false;
    }

    @Override
    public boolean canResolveItems(final List<MergeItem> items) {
        return containsTypeList(items) && !containsLockedItem(items);
    }

    private boolean containsTypeList(final List<MergeItem> items) {
        return items.stream().anyMatch(i -> i.locations().getMergeType() == StandardMergeType.TYPELIST);
    }

    private boolean containsLockedItem(final List<MergeItem> items) {
        return items.stream().anyMatch(MergeItem::isLocked);
    }

    private boolean isGwAddStatus(MergeItem item) {
        return item.status().mergeStatus() == MergeStatus.GW_ADD;
    }
}
