/*
 * Collects upgrade hosts for Gosu classes and rule types. Type names come first from the Gosu
 * class type loader and then from the rule type loader. Each name is resolved to a class, its
 * backing file is looked up, and a host is added only when isUpgradeableGosuFile accepts that
 * file.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pl.system.rule.RuleTypeLoader;
import com.elnovio.upgrade.agent.base.hosts.AbstractGosuClassGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuClassGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.internal.gosu.parser.FileSystemGosuClassRepository;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.GosuClassTypeLoader;
import gw.lang.reflect.gs.IGosuClass;
import gw.lang.reflect.gs.ISourceFileHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GosuClassGosuSource extends AbstractGosuClassGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();

    for (CharSequence typeName : TypeSystem.getTypeLoader(GosuClassTypeLoader.class).getAllTypeNames()) {
      collectHost(hosts, typeName);
    }

    for (CharSequence typeName : TypeSystem.getTypeLoader(RuleTypeLoader.class).getAllTypeNames()) {
      collectHost(hosts, typeName);
    }

    return hosts;
  }

  private void collectHost(List<GosuHost> hosts, CharSequence typeName) {
    // The cast assumes every name from both loaders resolves to an IGosuClass; any other type
    // fails here with a ClassCastException.
    IGosuClass gosuClass = (IGosuClass) TypeSystem.getByFullName(typeName.toString());
    File file = findSourceFile(gosuClass);
    if (isUpgradeableGosuFile(file)) {
      hosts.add(new GosuClassGosuHost(gosuClass, file));
    }
  }

  /**
   * Returns the class's file only when its source handle is file-system based and carries per-file
   * info; any other kind of handle gives null.
   */
  private static File findSourceFile(IGosuClass gosuClass) {
    ISourceFileHandle fileHandle = gosuClass.getSourceFileHandle();
    if (fileHandle instanceof FileSystemGosuClassRepository.FileSystemSourceFileHandle) {
      FileSystemGosuClassRepository.FileSystemSourceFileHandle fileSystemSourceHandle =
          (FileSystemGosuClassRepository.FileSystemSourceFileHandle) fileHandle;
      if (fileSystemSourceHandle.getFileInfo() instanceof FileSystemGosuClassRepository.FileClassFileInfo) {
        return ((FileSystemGosuClassRepository.FileClassFileInfo) fileSystemSourceHandle.getFileInfo()).getFile();
      }
    }
    return null;
  }
}
