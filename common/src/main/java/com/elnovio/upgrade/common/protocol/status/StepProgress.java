/*
 * Progress report within a step: a message and optional location, plus a progress count out of a
 * total and whether content changed.
 */
package com.elnovio.upgrade.common.protocol.status;

public class StepProgress extends Message {
  private final boolean _contentChanged;
  private final int _progress;
  private final int _total;

  public StepProgress(String message, Location location, int progress, int total, boolean contentChanged) {
    super(message, location);
    this._contentChanged = contentChanged;
    this._progress = progress;
    this._total = total;
  }

  public boolean isContentChanged() {
    return _contentChanged;
  }

  public int progress() {
    return _progress;
  }

  public int total() {
    return _total;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof StepProgress)) return false;
    // Message.equals has already required the exact same class; the three extra fields must then
    // match too.
    if (!super.equals(o)) return false;

    StepProgress that = (StepProgress)o;

    if (_contentChanged != that._contentChanged) return false;
    if (_progress != that._progress) return false;
    if (_total != that._total) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (_contentChanged ? 1 : 0);
    result = 31 * result + _progress;
    result = 31 * result + _total;
    return result;
  }

  @Override
  public String toString() {
    // The location is printed even when null, giving at 'null'; progress 3 of a total of 10 prints
    // as 3/10.
    return String.format("StepProgress: '%s' at '%s': %d/%d", message(), location(), _progress, _total);
  }
}
