/*
 * A Message with an optional location reporting a failure; executeUpgradeStep treats it as the end
 * of a step.
 */
package com.elnovio.upgrade.common.protocol.status;

public final class Failure extends Message {

  public Failure(String message) {
    this(message, null);
  }

  public Failure(String message, Location location) {
    super(message, location);
  }
  
}
