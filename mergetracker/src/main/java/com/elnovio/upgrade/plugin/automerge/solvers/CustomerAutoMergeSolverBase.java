/*
 * Base class for solvers whose action is a plain copy of the Old Customer file to the New Customer
 * location. Subclasses choose only the statuses and the content test.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.elnovio.upgrade.plugin.MergeItemUtils;
import com.elnovio.upgrade.plugin.MergeTrackerBundle;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.Version;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

/**
 * Copies the Old Customer version of a file to the New Customer location.
 */
public abstract class CustomerAutoMergeSolverBase extends AutoMergeSolverBase {

  protected CustomerAutoMergeSolverBase(@NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String descriptionKey,
                                        @NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String idKey,
                                        @NotNull MergeStatus... mergeStatuses) {
    super(descriptionKey, idKey, mergeStatuses);
  }

  @Override
  protected abstract boolean canAutoMergeContent(MergeItem mergeItem);

  @Override
  public final boolean apply(MergeItem mergeItem) throws IOException {
    // If the Old Customer file is missing, the New Customer file is deleted instead.
    MergeItemUtils.copyConfigurationItem(mergeItem, Version.OldCustomer);
    // Success is reported whenever the copy does not throw. An IOException propagates, and
    // AutoMergeSolvers logs it.
    return true;
  }
}
