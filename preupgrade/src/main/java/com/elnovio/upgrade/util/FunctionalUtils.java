/*
 * Small functional helpers: one adapts a throwing runnable into a function returning null, and one
 * casts a value only if it matches the type.
 */
package com.elnovio.upgrade.util;

import io.vavr.CheckedFunction0;
import io.vavr.CheckedRunnable;
import io.vavr.control.Option;

import java.io.Serializable;

public class FunctionalUtils {

  public static CheckedFunction0<Void> runnableFunction(CheckedRunnable runnable) {
    return (CheckedFunction0 & Serializable) () -> {
      runnable.run();
      return null;
    };
  }

  /**
   * Yields None when maybeInstance is null or not an instance of type.
   */
  public static <T> Option<T> maybeCast(Class<T> type, Object maybeInstance) {
    return
      Option.of(maybeInstance)
        .filter(type::isInstance)
        .map(type::cast);
  }
}
