/*
 * Stateless status telling the client the server is still starting; all instances are equal and
 * hash to 0.
 */
package com.elnovio.upgrade.common.protocol.status;

public final class Starting implements Status {
  @Override
  public boolean equals(Object obj) {
    return obj instanceof Starting;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "Starting";
  }
}
