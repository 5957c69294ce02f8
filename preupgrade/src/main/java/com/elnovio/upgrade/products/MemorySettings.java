package com.elnovio.upgrade.products;

/**
 * Memory settings for the size of heap and permgen spaces used by Java.
 */
public class MemorySettings {

  public static final int DEFAULT_MAX_MEMORY = 8000;
  public static final int DEFAULT_MAX_PERM = 512;

  private final int _maxMemory;
  private final int _maxPerm;

  /**
   * No range check, so zero or negative values are stored as given.
   */
  public MemorySettings(final int maxMemory, final int maxPerm) {
    _maxMemory = maxMemory;
    _maxPerm = maxPerm;
  }

  public int getMaxMemory() {
    return _maxMemory;
  }

  public int getMaxPerm() {
    return _maxPerm;
  }
}
