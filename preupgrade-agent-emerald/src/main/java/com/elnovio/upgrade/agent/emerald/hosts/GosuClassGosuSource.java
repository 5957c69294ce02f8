/*
 * Gathers upgrade hosts for Gosu classes. Every type name known to the Gosu class type loader is
 * resolved through the type system and its backing source file is located. A GosuClassGosuHost is
 * built only when the inherited isUpgradeableGosuFile check accepts that file.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.upgrade.agent.base.hosts.AbstractGosuClassGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuClassGosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.fs.IFile;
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
    List<GosuHost> list = new ArrayList<GosuHost>();
    for (CharSequence className : TypeSystem.getTypeLoader(GosuClassTypeLoader.class).getAllTypeNames()) {
      IGosuClass gosuClass = (IGosuClass) TypeSystem.getByFullName(className.toString());
      File file = findSourceFile(gosuClass);

      if (isUpgradeableGosuFile(file)) {
        list.add(new GosuClassGosuHost(gosuClass, file));
      }
    }

    return list;
  }

  private static File findSourceFile(IGosuClass gosuClass) {
    ISourceFileHandle fileHandle = gosuClass.getSourceFileHandle();
    IFile file = fileHandle.getFile();
    // Gives null when the source does not live on a plain file system, and that null is what the
    // upgradeable check then receives.
    return file.isJavaFile() ? file.toJavaFile() : null;
  }
}
