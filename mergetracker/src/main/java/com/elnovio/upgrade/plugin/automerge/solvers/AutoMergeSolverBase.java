/*
 * Shared base for solvers. It stores a description key, an id key and the accepted merge statuses.
 * isApplicable combines four checks: the item is unresolved, its content version is accepted, its
 * merge status is listed, and the subclass's content test passes. getDescription and getId both
 * resolve their keys through MergeTrackerBundle. As a result, solver ids are localized bundle
 * values, not the raw keys.
 */
package com.elnovio.upgrade.plugin.automerge.solvers;

import com.google.common.collect.ImmutableSet;
import com.elnovio.upgrade.plugin.MergeTrackerBundle;
import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.Version;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public abstract class AutoMergeSolverBase implements AutoMergeSolver {
  private final String descriptionKey;
  private final String idKey;
  private final Set<MergeStatus> mergeStatuses;

  protected AutoMergeSolverBase(@NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String descriptionKey,
                                @NotNull @PropertyKey(resourceBundle = MergeTrackerBundle.BUNDLE) String idKey,
                                @NotNull MergeStatus... mergeStatuses) {
    this.descriptionKey = descriptionKey;
    this.idKey = idKey;
    // Copied into an immutable set, so later changes to the array have no effect and duplicate
    // statuses collapse.
    this.mergeStatuses = ImmutableSet.copyOf(mergeStatuses);
  }

  @Override
  public final String getDescription() {
    return MergeTrackerBundle.message(descriptionKey);
  }

  @Override
  public final String getId() {
    // The registry keys solvers by this resolved text, so two solvers whose id keys resolve to the
    // same text collide.
    return MergeTrackerBundle.message(idKey);
  }

  @Override
  public final boolean isApplicable(MergeItem mergeItem) {
    // The checks short-circuit in order, so canAutoMergeContent runs only on unresolved items with
    // an accepted version and status.
    return !mergeItem.isResolved()
            && applicableTo(mergeItem.status().contentStatus())
            && matchingMergeStatus(mergeItem)
            && canAutoMergeContent(mergeItem);
  }

  /**
   * Package-private so AfterResolutionSolver can test its inner solvers' statuses directly.
   */
  boolean matchingMergeStatus(MergeItem mergeItem) {
    return mergeStatuses.contains(mergeItem.status().mergeStatus());
  }

  protected boolean applicableTo(Version version) {
    // by default only items whose content status is New Base are handled; subclasses may override
    return version == Version.NewBase;
  }

  protected abstract boolean canAutoMergeContent(MergeItem mergeItem);
}
