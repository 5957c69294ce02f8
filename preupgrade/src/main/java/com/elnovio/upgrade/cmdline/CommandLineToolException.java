/*
 * Unchecked error that carries the exit status the tool ends with. The public constructor always
 * uses FAILED, and any other status needs the package-private constructor.
 */
package com.elnovio.upgrade.cmdline;

public final class CommandLineToolException extends RuntimeException {
  private final CommandLineExitStatus _exitStatus;

  public CommandLineToolException(final String message) {
    this(message, CommandLineExitStatus.FAILED);
  }

  CommandLineToolException(final String message, final CommandLineExitStatus exitStatus) {
    super(message);
    this._exitStatus = exitStatus;
  }

  public CommandLineExitStatus exitStatus() {
    return _exitStatus;
  }
}
