/*
 * Copies the varargs into a HashSet and wraps it as unmodifiable, so duplicates collapse and
 * iteration order follows the HashSet.
 */
package com.elnovio.upgrade.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class UpgradeCommonCollectionUtil {
  private UpgradeCommonCollectionUtil() {
    // not instantiated
  }

  public static <T> Set<T> immutableSet(T...objects){
    return Collections.unmodifiableSet(new HashSet<T>(Arrays.asList(objects)));
  }
}
