/*
 * Entry points that run a whole merge and return the resulting state database. Sources are first
 * parsed into trees. The tree overload then wraps them in a MergeDocument, builds an
 * ApplicationStateDatabase from it, and has a Merger fill the merged root from the base, left and
 * right roots. Both public overloads use Order.DETECT; only code in this package can choose
 * another order.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.MergeTreeSource;
import com.elnovio.upgrade.smartmerge.state.ApplicationStateDatabase;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeDocument;
import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SmartMerge {
    @NotNull
    public static ApplicationStateDatabase mergeDocuments(
            @NotNull MergeType mergeType,
            @Nullable MergeTreeSource baseSource,
            @NotNull MergeTreeSource leftSource,
            @NotNull MergeTreeSource rightSource
    ) throws Exception {
        // Parses base, then left, then right. Any parse exception propagates before a database is
        // built; a missing base source stays null.
        MergeNodeTree base = baseSource == null ? null : baseSource.parseNode();
        MergeNodeTree left = leftSource.parseNode();
        MergeNodeTree right = rightSource.parseNode();
        return mergeDocuments(mergeType, Order.DETECT, base, left, right);
    }

    @NotNull
    public static ApplicationStateDatabase mergeDocuments(@NotNull MergeType mergeType,
                                                          @Nullable MergeNodeTree base,
                                                          @NotNull MergeNodeTree left,
                                                          @NotNull MergeNodeTree right) {
        return mergeDocuments(mergeType, Order.DETECT, base, left, right);
    }

    static ApplicationStateDatabase mergeDocuments(@NotNull MergeType mergeType,
                                                   @NotNull Order order,
                                                   @Nullable MergeNodeTree base,
                                                   @NotNull MergeNodeTree left,
                                                   @NotNull MergeNodeTree right) {
        // When base is null, the right tree is passed both as base and as right.
        MergeDocument document = new MergeDocument(base == null ? right : base, left, right);
        ApplicationStateDatabase database = new ApplicationStateDatabase(document);
        // All four roots come from the database just created, so the merged result is written into
        // the same database that is returned.
        new Merger(mergeType, order).mergeInto(database.root(LinkType.MERGED), database.root(LinkType.BASE), database.root(LinkType.LEFT), database.root(LinkType.RIGHT));
        return database;
    }
}
