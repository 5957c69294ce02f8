// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.fs;

import java.io.File;

public interface IFile {
  boolean isJavaFile();
  File toJavaFile();
}
