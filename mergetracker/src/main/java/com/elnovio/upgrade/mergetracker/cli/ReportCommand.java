/*
 * Prints a report of the target installation's merge items through the injected
 * MergeItemsExporter. It builds a merge tracker context, initializes the item database and reads
 * all items into a list. It warns through the context's synchronizer when the only item is
 * product.properties, then logs the exported text.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.Inject;
import com.elnovio.upgrade.cmdline.CommandLineBundle;
import com.elnovio.upgrade.plugin.export.MergeItemsExporter;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.persistence.ContextFactory;
import com.elnovio.upgrade.plugin.merge.persistence.IdeSynchronizer;
import com.elnovio.upgrade.plugin.merge.persistence.MergeItemDatabase;
import com.elnovio.upgrade.plugin.merge.persistence.MergeTrackerContext;

import io.vavr.collection.List;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReportCommand implements MergeTrackerCommand {

  /**
   * Report output goes to the logger named "console", not a class-named logger.
   */
  private static final Logger logger = LoggerFactory.getLogger("console");

  private final ContextFactory contextFactory;
  private final MergeItemsExporter exporter;

  @Inject
  ReportCommand(final ContextFactory contextFactory, final MergeItemsExporter exporter) {
    this.contextFactory = contextFactory;
    this.exporter = exporter;
  }

  @Override
  public void execute(@NotNull final Arguments arguments) throws Exception {
    arguments.installations().ifPresent(installations -> {
      final MergeTrackerContext context = contextFactory.createMergeTrackerContext(installations);
      final List<MergeItem> items = findMergeItems(context);
      logWarningIfNoMeaningfulItems(context.synchronizer(), items);
      logger.info(exporter.exportItems(items.toJavaStream()));
    });
  }

  private List<MergeItem> findMergeItems(final MergeTrackerContext context) {
    final MergeItemDatabase database = context.mergeItemDatabase();
    // initialize is called before getMergeItems, the same order AutoMergeCommand uses before
    // merging.
    database.initialize();
    return List.ofAll(database.getMergeItems());
  }

  private void logWarningIfNoMeaningfulItems(IdeSynchronizer synchronizer, List<MergeItem> items) {
    // singleOption is empty unless the list has exactly one element, so the warning fires only for
    // a lone product.properties item. Zero items, or several items that include
    // product.properties, give no warning.
    if (items.singleOption().exists(this::isProductProperties)) {
      synchronizer.logWarn(CommandLineBundle.defaultBundle().message("cmdline.merge.no.items"), null);
    }
  }

  private boolean isProductProperties(final MergeItem item) {
    // The match is on the exact primary path string, so product.properties in a subdirectory path
    // does not count.
    return item.primaryPath().equals("product.properties");
  }
}
