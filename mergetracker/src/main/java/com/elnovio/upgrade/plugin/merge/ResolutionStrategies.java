/*
 * Holds two ResolutionStrategy instances for MergeItem: one tags and unresolves records whose
 * stored checksum differs, the other leaves every record unchanged.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.plugin.merge.serializer.Record;

import org.jetbrains.annotations.NotNull;

public final class ResolutionStrategies {

  public static final String UNRESOLVED_TAG = "changed-after-resolution";

  public static final ResolutionStrategy TAGGING_RESOLUTION_STRATEGY = new ResolutionStrategy() {
    @NotNull
    @Override
    public Record unresolve(@NotNull final Record mark) {
      // Marks the record unresolved and adds UNRESOLVED_TAG.
      return mark
        .unresolved()
        .withTags(mark.getTags().add(UNRESOLVED_TAG));
    }

    @NotNull
    @Override
    public Record resolve(@NotNull final Record mark) {
      // Only removes the tag; the resolution flag is left as it was.
      return mark.withTags(mark.getTags().remove(UNRESOLVED_TAG));
    }

    // These fixed names are what MergeItem.toString shows for the strategy.
    @Override
    public String toString() {
      return "TAGGING_RESOLUTION_STRATEGY";
    }
  };

  public static final ResolutionStrategy DO_NOTHING = new ResolutionStrategy() {
    @NotNull
    @Override
    public Record unresolve(@NotNull final Record mark) {
      return mark;
    }

    @NotNull
    @Override
    public Record resolve(@NotNull final Record mark) {
      return mark;
    }

    @Override
    public String toString() {
      return "DO_NOTHING";
    }
  };

  private ResolutionStrategies() {
  }

}
