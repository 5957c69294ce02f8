/*
 * Process exit codes for the command-line tools, each paired with the integer passed to
 * System.exit.
 */
package com.elnovio.upgrade.cmdline;

public enum CommandLineExitStatus {
  OK(0),
  INCOMPLETE(1),
  CANCELLED(2),
  UNKNOWN_FILE_TYPE(3),
  HEADLESS(4),
  FAILED(127);

  private final int _value;

  CommandLineExitStatus(int value) {
    _value = value;
  }

  public int value() {
    return _value;
  }
}
