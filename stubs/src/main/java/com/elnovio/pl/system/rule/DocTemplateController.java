// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.rule;

import java.io.File;

public class DocTemplateController {
  private static File _docDescriptorDir;
  public static void setDocDescriptorDir(File dir) { _docDescriptorDir = dir; }
  public static File getDocDescriptorDir() { return _docDescriptorDir; }
}
