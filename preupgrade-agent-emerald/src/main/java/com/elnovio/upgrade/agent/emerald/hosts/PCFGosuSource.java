/*
 * Builds one PCFGosuHost for each name listed by the PCF type loader, resolving each name through
 * the type system first.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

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
    List<GosuHost> list = new ArrayList<GosuHost>();

    PCF2TypeLoader pcf2TypeLoader = TypeSystem.getTypeLoader(PCF2TypeLoader.class);
    for (String fullName : pcf2TypeLoader.getAllTypeNames()) {
      IType type = TypeSystem.getByFullName(fullName);

      // Names that resolve to something other than a PCF type are dropped, as are PCF types whose
      // config marks them as a modal base class.
      if ((type instanceof IPCFType) && !((IPCFType) type).getConfig().isModalBaseClass()) {
        list.add(new PCFGosuHost((IPCFType) type));
      }
    }

    return list;
  }
}
