/*
 * A non-fatal Message with an optional location; unlike Failure it does not end a step.
 */
package com.elnovio.upgrade.common.protocol.status;

public final class Warning extends Message {

  public Warning(String message) {
    this(message, null);
  }

  public Warning(String message, Location location) {
    super(message, location);
  }
}
