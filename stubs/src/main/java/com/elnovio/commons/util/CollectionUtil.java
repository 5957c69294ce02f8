// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.commons.util;

import java.util.List;

public class CollectionUtil {
  public static <T> List<T> selectList(List<T> list, gw.util.Predicate<T> predicate) { List<T> result = new java.util.ArrayList<T>(); for (T t : list) { if (predicate.evaluate(t)) result.add(t); } return result; }
}
