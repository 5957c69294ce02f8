/*
 * Contract for reading a state and deriving its next one through a function.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import java.util.function.Function;

public interface View<T> {
  T state();
  T update(Function<T, T> updater);
}
