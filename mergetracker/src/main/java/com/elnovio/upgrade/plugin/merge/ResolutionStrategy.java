package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.plugin.merge.serializer.Record;

import org.jetbrains.annotations.NotNull;

/**
 * Applied to a record depending on whether its stored old customer checksum
 * still matches the current one.
 */
public interface ResolutionStrategy {

  /**
   * Used when the stored and current old customer checksums differ.
   */
  @NotNull
  Record unresolve(@NotNull Record record);

  /**
   * Used when they match or no checksum is stored.
   */
  @NotNull
  Record resolve(@NotNull Record record);

}
