// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.fs;

import java.io.File;

public class JavaFile extends File implements IFile {
  public JavaFile(String path) { super(path); }
  public boolean isJavaFile() { return true; }
  public File toJavaFile() { return this; }
  /** Sent as a plain java.io.File (the agent's status messages carry files). */
  private Object writeReplace() { return new File(getPath()); }
}
