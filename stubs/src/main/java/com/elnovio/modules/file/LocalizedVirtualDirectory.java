// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.modules.file;

import java.io.File;

public class LocalizedVirtualDirectory {
  private final File _dir;
  public LocalizedVirtualDirectory(File dir) { _dir = dir; }
  public File getBackingDir() { return _dir; }
  public File getFile(String name) { return new File(_dir, name); }
}
