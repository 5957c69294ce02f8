/*
 * Holds one value of a type for each of the base, left and right versions, each paired with a
 * label. map transforms all three values while keeping the labels.
 */
package com.elnovio.upgrade.smartmerge.merge;

import io.vavr.API;
import io.vavr.Tuple2;
import io.vavr.control.Option;

import java.util.function.Function;

public final class BaseLeftRight<T> {

  private final Tuple2<T, String> base;
  private final Tuple2<T, String> left;
  private final Tuple2<T, String> right;

  private BaseLeftRight(
          Tuple2<T, String> base,
          Tuple2<T, String> left,
          Tuple2<T, String> right
  )
  {
    this.base = base;
    this.left = left;
    this.right = right;
  }

  public static <T> BaseLeftRight<T> baseLeftRight(
          T base, String baseLabel,
          T left, String leftLabel,
          T right, String rightLabel
  )
  {
    return new BaseLeftRight<>(
            API.Tuple(base, baseLabel), API.Tuple(left, leftLabel), API.Tuple(right, rightLabel));
  }

  public Option<T> base() {
    // Only the base is wrapped in an Option, which is empty when the base value is null; left and
    // right are returned as stored and may be null.
    return Option.of(base._1);
  }

  public T left() {
    return left._1;
  }

  public T right() {
    return right._1;
  }

  public String leftLabel() {
    return left._2;
  }

  public String rightLabel() {
    return right._2;
  }

  public String baseLabel() {
    return base._2;
  }

  /**
   * Tuple2.map1 applies the function to each value, including a null base, and leaves each label
   * unchanged.
   */
  public <U> BaseLeftRight<U> map(Function<T, U> function) {
    return new BaseLeftRight<>(
            base.map1(function),
            left.map1(function),
            right.map1(function)
    );
  }
}
