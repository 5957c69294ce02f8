/*
 * Base class for solvers that rebuild a file from the status resolver's smart merge. The merged
 * node is serialized with the result's own merge type and passed to the injected save strategy.
 * The strategy decides where the content goes.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.MergeTrackerBundle;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.SmartMergeResult;
import com.elnovio.upgrade.plugin.merge.StatusResolver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class AbstractMergeConflictingSolver extends AutoMergeSolverBase {
  protected final StatusResolver statusResolver;
  private final SaveStrategy strategy;

  public AbstractMergeConflictingSolver(StatusResolver statusResolver,
                                        @NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String descriptionKey,
                                        @NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String idKey,
                                        @NotNull SaveStrategy strategy, @NotNull MergeStatus... mergeStatuses) {
    super(descriptionKey, idKey, mergeStatuses);
    this.statusResolver = statusResolver;
    this.strategy = strategy;
  }

  @Override
  public boolean apply(MergeItem mergeItem) throws Exception {
    SmartMergeResult smartMergeResult = statusResolver.smartMerge(mergeItem.locations());
    // A null result means no smart merge was produced: nothing is saved and the solver reports no
    // change.
    if (smartMergeResult == null) {
      return false;
    }
    // Each merge type has its own serializer, so the text format follows the file's type.
    String content = smartMergeResult
        .mergeType()
        .serializer()
        .buildTextTreeForSave(smartMergeResult.mergeNode())
        .buildText();
    strategy.save(mergeItem, content);
    // Any exception from serializing or saving propagates to the caller instead of returning
    // false.
    return true;
  }
}
