/*
 * Contract for rendering a stream of merge items as one text export.
 */
package com.elnovio.upgrade.plugin.export;

import com.elnovio.upgrade.plugin.merge.MergeItem;

import java.util.stream.Stream;

public interface MergeItemsExporter {

    String exportItems(Stream<MergeItem> items);

}
