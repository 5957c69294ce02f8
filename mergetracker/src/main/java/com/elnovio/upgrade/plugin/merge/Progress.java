/*
 * Progress sink for queued tasks; setProgress sets the fraction and the secondary text together.
 */
package com.elnovio.upgrade.plugin.merge;

public interface Progress {

  void setIndeterminate(boolean value);

  void setFraction(double value);

  void setText(String value);

  void setText2(String value);

  void stop();

  default void setProgress(final double value, final String message) {
    setFraction(value);
    setText2(message);
  }
}
