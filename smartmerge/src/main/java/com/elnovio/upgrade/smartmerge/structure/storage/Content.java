/*
 * Immutable attribute value of a merge tree node: a string plus its merge status and resolution.
 * Each with-method returns a new Content with one part changed. equals and hashCode cover all
 * three parts, so two Contents match only when value, status and resolution all agree.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Resolution;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class Content {
  /**
   * Shared empty value with default status and resolution; the tree hands it to updaters when an
   * attribute is absent.
   */
  public static final Content EMPTY = new Content("");
  private final String _value;
  @NotNull
  private final MergeStatus _mergeStatus;
  @NotNull
  private final Resolution _resolution;

  /**
   * Defaults to UNCHANGED status and UNRESOLVED resolution.
   */
  public Content(@NotNull String value) {
    this(value, MergeStatus.UNCHANGED, Resolution.UNRESOLVED);
  }

  public Content(@NotNull String value, @NotNull MergeStatus mergeStatus, @NotNull Resolution resolution) {
    _value = value;
    _mergeStatus = mergeStatus;
    _resolution = resolution;
  }

  @NotNull
  public String value() {
    return _value;
  }

  public Content withValue(String value) {
    return new Content(value, _mergeStatus, _resolution);
  }

  @NotNull
  public MergeStatus mergeStatus() {
    return _mergeStatus;
  }

  public Content withMergeStatus(@NotNull MergeStatus mergeStatus) {
    return new Content(_value, mergeStatus, _resolution);
  }

  @NotNull
  public Resolution resolution() {
    return _resolution;
  }

  public Content withResolution(@NotNull Resolution resolution) {
    return new Content(_value, _mergeStatus, resolution);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Content mergeable = (Content) o;
    return Objects.equals(_value, mergeable._value) &&
      _mergeStatus == mergeable._mergeStatus &&
      _resolution == mergeable._resolution;
  }

  @Override
  public int hashCode() {
    // Combines the same three parts that equals compares, with the usual 31 multiplier.
    int result = _value.hashCode();
    result = 31 * result + _mergeStatus.hashCode();
    result = 31 * result + _resolution.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Formats as the value followed by status and resolution in parentheses, separated by a slash.
    return String.format("%s (%s/%s)", _value, _mergeStatus, _resolution);
  }
}
