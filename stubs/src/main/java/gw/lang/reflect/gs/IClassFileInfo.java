// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.lang.reflect.gs;

import gw.fs.IFile;

public interface IClassFileInfo {
  IFile getFile();
}
