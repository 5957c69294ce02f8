// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.config;

import java.io.File;
import com.elnovio.modules.file.LocalizedVirtualDirectory;

public class ConfigResourceKey {
  private static File _configRoot = new File(".");
  private final String _path;
  public ConfigResourceKey(String path) { _path = path; }
  public static void setConfigRoot(File configRoot) { _configRoot = configRoot; }
  public LocalizedVirtualDirectory getDir() { return new LocalizedVirtualDirectory(new File(_configRoot, _path)); }
}
