package com.elnovio.upgrade.common.protocol.status;

import java.io.File;
import java.io.Serializable;

/**
 * The file that a status message is about; sent with the message from the agent to the tool.
 */
public final class Location implements Serializable {

  private final File _file;

  public Location(File file) {
    this._file = file;
  }

  public File file() {
    return _file;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || o.getClass() != this.getClass()) return false;
    return _file.equals(((Location) o)._file);
  }

  @Override
  public int hashCode() {
    return _file.hashCode();
  }

  @Override
  public String toString() {
    return _file.getPath();
  }
}
