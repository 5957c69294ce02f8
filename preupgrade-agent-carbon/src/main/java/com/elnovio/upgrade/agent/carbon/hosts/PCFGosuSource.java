/*
 * Creates a PCF host for each type name from the PCF type loader. A type is kept only if it
 * resolves to an IPCFType whose config is not a modal base class.
 */
package com.elnovio.upgrade.agent.carbon.hosts;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class PCFGosuSource extends AbstractPCFGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();

    for (CharSequence typeName : TypeSystem.getTypeLoader(PCF2TypeLoader.class).getAllTypeNames()) {
      IType type = TypeSystem.getByFullName(typeName.toString());
      // Types that are not IPCFType, and modal base classes, are skipped.
      if (type instanceof IPCFType && !((IPCFType) type).getConfig().isModalBaseClass()) {
        hosts.add(new PCFGosuHost((IPCFType) type));
      }
    }

    return hosts;
  }
}
