/*
 * Collects a host for each Gosu class type and each rule type whose source is a file on disk that
 * the base class accepts as upgradeable. Names from the Gosu class loader are processed first,
 * then those from the rule loader. Each name is resolved through the type system and mapped to its
 * java.io.File.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pl.system.rule.RuleTypeLoader;
import com.elnovio.upgrade.agent.base.hosts.AbstractGosuClassGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuClassGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.fs.IFile;
import gw.internal.gosu.parser.FileSystemGosuClassRepository;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GosuClassGosuSource
    extends AbstractGosuClassGosuSource {

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<>();

    for (CharSequence typeName : TypeSystem.getTypeLoader(GosuClassTypeLoader.class).getAllTypeNames()) {
      collectHost(hosts, typeName);
    }
    for (CharSequence typeName : TypeSystem.getTypeLoader(RuleTypeLoader.class).getAllTypeNames()) {
      collectHost(hosts, typeName);
    }
    return hosts;
  }

  private void collectHost(List<GosuHost> hosts, CharSequence typeName) {
    // The cast requires each name from both loaders to resolve to an IGosuClass, otherwise a
    // ClassCastException is thrown.
    IGosuClass gosuClass = (IGosuClass)TypeSystem.getByFullName(typeName.toString());
    File file = findSourceFile(gosuClass);
    // file is null for classes without a file-system source, and the upgradeable check receives it
    // as is.
    if (isUpgradeableGosuFile(file)) {
      hosts.add(new GosuClassGosuHost(gosuClass, file));
    }
  }

  /**
   * Only a file-system source handle whose IFile maps to a java.io.File yields a file; any other
   * handle gives null.
   */
  private static File findSourceFile(IGosuClass gosuClass) {
    ISourceFileHandle fileHandle = gosuClass.getSourceFileHandle();
    if (fileHandle instanceof FileSystemGosuClassRepository.FileSystemSourceFileHandle) {
      IFile file = ((FileSystemGosuClassRepository.FileSystemSourceFileHandle)fileHandle).getFileInfo().getFile();
      if (file.isJavaFile()) {
        return file.toJavaFile();
      }
    }
    return null;
  }
}
