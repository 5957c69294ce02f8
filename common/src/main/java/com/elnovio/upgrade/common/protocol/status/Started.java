/*
 * Stateless status telling the client the server has started; all instances are equal and hash to
 * 0.
 */
package com.elnovio.upgrade.common.protocol.status;

public final class Started implements Status {
  @Override
  public boolean equals(Object obj) {
    return obj instanceof Started;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public String toString() {
    return "Started";
  }
}
