/*
 * File helpers used by the upgrade code. They combine FileFilters, convert between strings and
 * UTF-8 bytes, read and write whole files, collect relative paths under a tree, and parse file
 * names and extensions. They also move files, with a copy when rename fails, and find test data
 * directories, which a testCondition.js script evaluated by a DataPredicate can exclude.
 */
package com.elnovio.upgrade.common.util;

import com.elnovio.upgrade.common.data.DataPredicate;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.TreeSet;

public class UpgradeCommonFileUtil {

  public static final String UTF8_NAME = "UTF-8";
  public static final Charset UTF8_CHARSET = Charset.forName(UTF8_NAME);
  public static final String CONDITION_SCRIPT = "testCondition.js";

  public static FileFilter all() {
    return new FileFilter() {
      public boolean accept(File file) {
        return true;
      }
    };
  }

  /**
   * The second filter is consulted only when the first accepts the file.
   */
  public static FileFilter and(final FileFilter filter1, final FileFilter filter2) {
    return new FileFilter() {
      public boolean accept(File file) {
        return filter1.accept(file) && filter2.accept(file);
      }
    };
  }

  public static FileFilter not(final FileFilter filter) {
    return new FileFilter() {
      public boolean accept(File file) {
        return !filter.accept(file);
      }
    };
  }

  /**
   * The comparison is exact and case-sensitive, and covers only the last name element.
   */
  public static FileFilter name(final String name) {
    return new FileFilter() {
      public boolean accept(File file) {
        return file.getName().equals(name);
      }
    };
  }

  public static FileFilter directory() {
    return new FileFilter() {
      public boolean accept(File file) {
        return file.isDirectory();
      }
    };
  }

  public static String stringFromUTF8(byte[] code) {
    return new String(code, UTF8_CHARSET);
  }

  public static byte[] stringToUTF8(String code) {
    return code.getBytes(UTF8_CHARSET);
  }

  public static String readFileUTF8(File file) throws IOException {
    return stringFromUTF8(readFile(file));
  }

  public static byte[] readFile(File file) throws IOException {
    InputStream in = new FileInputStream(file);
    byte[] code = null;
    try {
      // The array is sized from file.length(), and one read must fill it, otherwise
      // IllegalStateException is thrown. A failure while closing is printed, not thrown, so it
      // does not replace the result or an earlier exception.
      code = new byte[(int) file.length()];
      if (in.read(code) != code.length) {
        throw new IllegalStateException();
      }
      return code;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public static void writeFileUTF8(File file, String code) throws IOException {
    writeFile(file, stringToUTF8(code));
  }

  public static void writeFile(File file, byte[] code) throws IOException {
    // Missing parent directories are created first, and a failure to create them throws before
    // anything is written. An existing file is overwritten.
    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs())
      throw new IOException("Failed to create parent directories for file: " + file);
    OutputStream out = new FileOutputStream(file);
    try {
      out.write(code);
    } finally {
      out.close();
    }
  }

  /**
   * Accepts only proper descendants, because the prefix includes a trailing separator. With root
   * /a/b, the file /a/b/c passes, but /a/b itself and /a/bc do not. A null root array or a null
   * file is rejected, and so is a failure to canonicalize, after its trace is printed.
   */
  public static FileFilter subtreeFilter(final File... roots) {
    return new FileFilter() {
      public boolean accept(File descendant) {
        try {
          if (roots == null || descendant == null) return false;
          for (File root : roots) {
            if (descendant.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
              return true;
            }
          }
        } catch(IOException t) {
          t.printStackTrace();
        }
        return false;
      }
    };
  }

  /**
   * The TreeSet returns the paths sorted and without duplicates, joined with '/' and relative to
   * tree.
   */
  public static Set<String> scanRelativePaths(File tree, FileFilter include) throws IOException {
    Set<String> files = new TreeSet<String>();
    scanRelativePaths(tree, null, files, include);
    return files;
  }

  /**
   * Directories are always descended into, and the filter is applied only to regular files. A null
   * listFiles result is skipped.
   */
  private static void scanRelativePaths(File file, String relative, Set<String> files, FileFilter fileFilter) throws IOException {
    if (file.isFile() && fileFilter.accept(file)) {
      files.add(relative);
    } else if (file.isDirectory()) {
      File[] children = file.listFiles();
      if (children != null) {
        for (File child : children) {
          String path = relative == null ? child.getName() : relative + "/" + child.getName();
          scanRelativePaths(child, path, files, fileFilter);
        }
      }
    }
  }

  /**
   * Backslashes count as separators, so "a\\b/c.txt" gives "c.txt", and a path with no separator
   * is returned whole.
   */
  public static String getFileName(String path) {
    path = path.replace('\\', '/');
    int i = path.lastIndexOf('/');
    return path.substring(i + 1);
  }

  /**
   * "x/archive.tar.gz" gives "gz", ".hidden" gives "hidden", and a name with no dot gives null.
   */
  public static String getFileExtension(String path) {
    String name = getFileName(path);
    int i = name.lastIndexOf('.');
    return i == -1 ? null : name.substring(i + 1);
  }

  /**
   * After a successful rename the source is no longer a file, so only the copy fallback leads to
   * deleting it.
   */
  public static void move(File source, File target) throws IOException {
    if (!source.renameTo(target)) {
      writeFile(target, readFile(source));
    }
    if (source.isFile() && !source.delete()) {
      throw new IOException("Failed to delete file " + source);
    }
  }

  /**
   * A null listFiles result, such as when testDataRoot is not a directory, gives an empty array.
   */
  public static File[] findDataRoots(File testDataRoot, final String prefix, final DataPredicate predicate) {
    File[] caseDirs = testDataRoot.listFiles(new FileFilter() {
      public boolean accept(File file) {
        String name = file.getName();
        return file.isDirectory()
               && name.startsWith(prefix)
               && UpgradeCommonFileUtil.evaluateGlobalCondition(file, predicate);
      }
    });
    if (caseDirs == null) caseDirs = new File[0];
    return caseDirs;
  }

  /**
   * A directory without the condition script is accepted. A read failure is rethrown from inside
   * the filter as IllegalStateException.
   */
  private static boolean evaluateGlobalCondition(File file, DataPredicate predicate) {
    File nativeScript = new File(file, CONDITION_SCRIPT);
    if (nativeScript.isFile()) {
      try {
        String condition = readFileUTF8(nativeScript);
        return predicate.evaluateCondition(condition);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return true;
  }
}
