/*
 * Derives the merge status of one item from the bytes of its four versions. A first, byte-level
 * status comes from comparing the old customer and new base versions each against the old base and
 * looking the pair up in a table. For edits and both-side additions the contents are then
 * smart-merged, and the merge tree's change and conflict counts replace that status; otherwise, or
 * when no smart merge result comes back, the byte-level status is kept. Every result carries the
 * old customer checksum and can be marked unmergeable.
 */
package com.elnovio.upgrade.plugin.merge;

import com.google.common.collect.ImmutableTable;
import com.elnovio.upgrade.smartmerge.merge.MergeNodeStatisticUtil;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import static com.elnovio.upgrade.plugin.merge.ByteArrayHashFunction.checksum;
import static com.elnovio.upgrade.plugin.merge.Changes.ADDED;
import static com.elnovio.upgrade.plugin.merge.Changes.DELETED;
import static com.elnovio.upgrade.plugin.merge.Changes.EDITED;
import static com.elnovio.upgrade.plugin.merge.Changes.NO_CHANGES;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.BOTH_ADD;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.BOTH_EDIT;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.CUSTOMER_ADD;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.CUSTOMER_DELETE;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.CUSTOMER_EDIT;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.CUST_DELETE_GW_EDIT;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.CUST_EDIT_GW_DELETE;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.GW_ADD;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.GW_DELETE;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.GW_EDIT;
import static com.elnovio.upgrade.plugin.merge.MergeStatus.NO_CHANGE;
import static com.elnovio.upgrade.plugin.merge.SmartMergeFacade.smartMerge;
import static com.elnovio.upgrade.plugin.merge.Status.dumbStatus;
import static com.elnovio.upgrade.plugin.merge.Version.NewBase;
import static com.elnovio.upgrade.plugin.merge.Version.NewCustomer;
import static com.elnovio.upgrade.plugin.merge.Version.OldBase;
import static com.elnovio.upgrade.plugin.merge.Version.OldCustomer;

public final class ComputeStatus {

    /**
     * Rows are the customer change, columns the base (gw) change. Every pair getChanges can
     * produce is listed: a missing old base gives only ADDED or NO_CHANGES on each side, a present
     * one only DELETED, EDITED or NO_CHANGES.
     */
    private static final ImmutableTable<Changes, Changes, MergeStatus> statuses = ImmutableTable.<Changes, Changes, MergeStatus>builder()
            .put(ADDED, ADDED, BOTH_ADD)
            .put(ADDED, NO_CHANGES, CUSTOMER_ADD)
            .put(EDITED, DELETED, CUST_EDIT_GW_DELETE)
            .put(EDITED, EDITED, BOTH_EDIT)
            .put(EDITED, NO_CHANGES, CUSTOMER_EDIT)
            .put(DELETED, DELETED, GW_DELETE)
            .put(DELETED, EDITED, CUST_DELETE_GW_EDIT)
            .put(DELETED, NO_CHANGES, CUSTOMER_DELETE)
            .put(NO_CHANGES, ADDED, GW_ADD)
            .put(NO_CHANGES, DELETED, GW_DELETE)
            .put(NO_CHANGES, EDITED, GW_EDIT)
            .put(NO_CHANGES, NO_CHANGES, NO_CHANGE)
            .build();

    public static Status computeStatus(VersionedContent content, boolean unmergable) {
        MergeStatus mergeStatus = mergeStatus(content);
        Version contentStatus = contentStatus(content);
        Status status = smartMergeIfApplicable(content, mergeStatus)
                .map(result -> statusFromMergeResult(result, contentStatus, mergeStatus))
                .orElseGet(() -> dumbStatus(mergeStatus, contentStatus))
                .withOldCustomerChecksum(checksum(content.get(OldCustomer)));

        // The unmergeable marking is applied after the status is chosen, on either the smart or
        // the byte-level path.
        return unmergable ? status.unmergeable() : status;
    }

    private static Optional<SmartMergeResult> smartMergeIfApplicable(VersionedContent content, MergeStatus dumbMergeStatus) {
        if (dumbMergeStatus.isEdited()) {
            return smartMerge(content, UnaryOperator.identity());
        }
        if (dumbMergeStatus.isBothAdd()) {
            // Both sides added the file, so there is no old base; the new base tree stands in as
            // the base, and only the customer's differences from it are counted.
            return smartMerge(content, m -> m.put(OldBase, m.getOrElse(NewBase, MergeNodeTree.EMPTY)));
        }
        return Optional.empty();
    }

    static Status statusFromMergeResult(SmartMergeResult result, Version dumbContentStatus, MergeStatus mergeStatus) {
        long unresolvedConflicts = MergeNodeStatisticUtil.getNumberOfUnresolvedConflicts(result.mergeNode());
        long resolvedConflicts = MergeNodeStatisticUtil.getNumberOfResolvedConflicts(result.mergeNode());
        long customerChanges = MergeNodeStatisticUtil.getNumberOfChangesMadeByLeft(result.mergeNode());
        long gwChanges = MergeNodeStatisticUtil.getNumberOfChangesMadeByRight(result.mergeNode());

        long allConflictingChanges = unresolvedConflicts + resolvedConflicts;

        // With zero changes and zero conflicts the item's content is reported as NewBase, whatever
        // the byte comparison found.
        Version contentStatus = (allConflictingChanges + customerChanges + gwChanges == 0) ? NewBase : dumbContentStatus;

        if (mergeStatus.isBothAdd()) {
            return Status.bothAddStatus(contentStatus, customerChanges);
        }

        MergeStatus resultStatus = computeMergeStatus(customerChanges, gwChanges, allConflictingChanges);
        return Status.status(resultStatus, contentStatus, customerChanges + gwChanges, resolvedConflicts, unresolvedConflicts);
    }

    /**
     * Any conflict makes the result BOTH_EDIT: customer 0, gw 0, conflicts 1 fails all three
     * checks. Customer 0, gw 3, conflicts 0 gives GW_EDIT; customer 2, gw 0 gives CUSTOMER_EDIT.
     */
    private static MergeStatus computeMergeStatus(long customerChanges, long gwChanges, long conflictingChanges) {
        if (conflictingChanges + customerChanges + gwChanges == 0) {
            return NO_CHANGE;
        }

        if (conflictingChanges + customerChanges == 0) {
            return GW_EDIT;
        }

        if (conflictingChanges + gwChanges == 0) {
            return CUSTOMER_EDIT;
        }

        return BOTH_EDIT;
    }

    /**
     * Returns the first of NewBase, OldBase, OldCustomer whose bytes equal the new customer bytes,
     * else NewCustomer; if all match, NewBase wins by order. Two absent contents count as equal,
     * so a missing new customer matches a missing new base.
     */
    private static Version contentStatus(VersionedContent content) {
        final byte[] newCustomerContent = content.get(NewCustomer);
        return Stream.of(NewBase, OldBase, OldCustomer)
                .filter(v -> Arrays.equals(newCustomerContent, content.get(v)))
                .findFirst()
                .orElse(NewCustomer);
    }

    private static MergeStatus mergeStatus(VersionedContent content) {
        Changes gwChanges = getChanges(content.get(OldBase), content.get(NewBase));
        Changes customerChanges = getChanges(content.get(OldBase), content.get(OldCustomer));
        return statuses.get(customerChanges, gwChanges);
    }

    /**
     * Order matters: present-to-absent is DELETED and absent-to-present is ADDED before bytes are
     * compared; two nulls compare equal and give NO_CHANGES.
     */
    private static Changes getChanges(byte[] oldBase, byte[] newVersion) {
        return oldBase != null && newVersion == null ? DELETED :
                oldBase == null && newVersion != null ? ADDED :
                        Arrays.equals(oldBase, newVersion) ? NO_CHANGES : EDITED;
    }

    private ComputeStatus() { }

}
