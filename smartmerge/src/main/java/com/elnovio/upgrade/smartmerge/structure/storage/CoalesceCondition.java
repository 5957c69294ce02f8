package com.elnovio.upgrade.smartmerge.structure.storage;

/**
 * Determines whether an action should replace all other actions of same class before
 */
public interface CoalesceCondition {

  boolean shouldReplace(CoalesceCondition previous);

  default boolean discardIfCoalesced() {
    return false;
  }

  /**
   * Never replaces a previous condition and keeps the default false discard flag.
   */
  CoalesceCondition NEVER = previous -> false;
}
