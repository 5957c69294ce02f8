// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.internal.gosu.parser;

import java.io.File;
import gw.lang.reflect.gs.IClassFileInfo;
import gw.fs.IFile;
import gw.lang.reflect.gs.ISourceFileHandle;
import gw.fs.JavaFile;

public class FileSystemGosuClassRepository {
  public static class FileClassFileInfo implements IClassFileInfo { private final JavaFile _file; public FileClassFileInfo(File file) { _file = new JavaFile(file.getPath()); } public JavaFile getFile() { return _file; } }
  public static class FileSystemSourceFileHandle implements ISourceFileHandle { private final IClassFileInfo _fileInfo; public FileSystemSourceFileHandle(IClassFileInfo fileInfo) { _fileInfo = fileInfo; } public IClassFileInfo getFileInfo() { return _fileInfo; } public IFile getFile() { return _fileInfo.getFile(); } }
}
