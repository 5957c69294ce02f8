/*
 * Argument check that returns the argument when the predicate holds, and otherwise throws
 * IllegalArgumentException with a message built by String.format.
 */
package com.elnovio.upgrade.common.util;

import java.util.function.Predicate;

public final class Validations {

  public static <T> T checkArgument(
      T argument, Predicate<T> predicate, String format, Object... args
  ) {
    if (predicate.test(argument)) {
      return argument;
    }
    throw new IllegalArgumentException(String.format(format, args));
  }

  private Validations() {
  }
}
