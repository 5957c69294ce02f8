/*
 * Treats a zip archive as a module by opening it as an NIO file system when constructed and using
 * its /base directory as the module root, with a caller-given name.
 */
package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

public class ZipModule implements Module {

  private final String _name;
  private final FileSystem _zip;

  public ZipModule(Path zip, String name) throws IOException {
    _zip = FileSystems.newFileSystem(zip, null);
    _name = name;
  }
    
  @Override
  public String getName() {
    return _name;
  }

  @Override
  @NotNull
  public Path getModuleRoot() {
    // Module.relativize resolves against this root's parent "/", so "/base/x" becomes "base/x".
    return _zip.getPath("/base");
  }

  @Override
  public Collection<String> listFiles(Predicate<String> excludePredicate) throws IOException {
    return UpgradeCoreFileUtil.scanDirectory(getModuleRoot(), excludePredicate); 
  }

  @Override
  public String toString() {
    return "zipmodule: " + getName();
  }
}
