// Stand-in for the host platform (not available to this project): where an XML element was read.
package gw.xml;

import java.io.File;

public class FileNameAndLineNumber {
  private final String _fileName;
  private final int _lineNumber;

  public FileNameAndLineNumber(String fileName, int lineNumber) {
    _fileName = fileName;
    _lineNumber = lineNumber;
  }

  public File getFile() { return _fileName == null ? null : new File(_fileName); }
  public String getFileName() { return _fileName; }
  public int getLineNumber() { return _lineNumber; }
}
