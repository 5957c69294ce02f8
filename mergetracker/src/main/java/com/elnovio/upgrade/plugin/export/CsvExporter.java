/*
 * Turns merge items into CSV text: a fixed header line, then one row per item with cells in the
 * same column order. Rows are sorted by primary path and joined with "\n", with no trailing
 * newline. Each row's path cells come from the item's location for that version, and the change
 * and conflict cells stay empty when the status has no such count.
 */
package com.elnovio.upgrade.plugin.export;

import com.elnovio.upgrade.plugin.FileTypes;
import com.elnovio.upgrade.plugin.merge.ChangeStat;
import com.elnovio.upgrade.plugin.merge.ConfigFileLocation;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.Version;

import java.util.StringJoiner;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class CsvExporter implements MergeItemsExporter {

    private static final String HEADER = "MergeStatus," +
            "Resolved," +
            "ContentStatus," +
            "OldBase," +
            "OldCustomer," +
            "NewBase," +
            "NewCustomer," +
            "Changes," +
            "Conflicts," +
            "Locked," +
            "FileType";

    @Override
    public String exportItems(Stream<MergeItem> mergeItems) {
        // Copies the Java stream into a vavr Stream so it can be sorted and have the header
        // prepended; the input stream is consumed here and cannot be reused.
        return io.vavr.collection.Stream.ofAll(mergeItems)
                .sortBy(MergeItem::primaryPath)
                .map(this::exportMergeItem)
                .prepend(HEADER)
                .mkString("\n");
    }

    @NotNull
    private String exportMergeItem(MergeItem mergeItem) {
        return new StringJoiner(",")
                .add(mergeItem.status().mergeStatus().name())
                .add(Boolean.toString(mergeItem.isResolved()))
                .add(mergeItem.status().contentStatus().name())
                .add(path(mergeItem, Version.OldBase))
                .add(path(mergeItem, Version.OldCustomer))
                .add(path(mergeItem, Version.NewBase))
                .add(path(mergeItem, Version.NewCustomer))
                .add(mergeItem.status().changes(ChangeStat.NonConflicting).map(Object::toString).getOrElse(""))
                .add(mergeItem.status().changes(ChangeStat.UnresolvedConflicts).map(Object::toString).getOrElse(""))
                .add(Boolean.toString(mergeItem.isLocked()))
                .add(FileTypes.fileTypeName(mergeItem.locations().getMergeType()))
            .toString();
    }

    @NotNull
    private static String path(MergeItem mergeItem, Version version) {
        ConfigFileLocation contentLocation = mergeItem.locations().locationOf(version);
        // A version whose location has an empty module stack yields an empty cell rather than its
        // relative path, so absent versions show as blank.
        return contentLocation.topModule().map(module -> contentLocation.getPath()).getOrElse("");
    }

}
