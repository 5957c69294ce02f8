/*
 * Creates one host for each type from the PCF2TypeLoader that is a PCF type and not a modal base
 * class.
 */
package com.elnovio.upgrade.agent.diamond.hosts;

import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.ArrayList;
import java.util.List;

public class PCFGosuSource
    extends AbstractPCFGosuSource {

  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<>();

    for (CharSequence typeName : TypeSystem.getTypeLoader(PCF2TypeLoader.class).getAllTypeNames()) {
      IType type = TypeSystem.getByFullName(typeName.toString());
      // The instanceof check drops names that resolve to other kinds of types, and modal base
      // classes are excluded.
      if (type instanceof IPCFType && !((IPCFType)type).getConfig().isModalBaseClass()) {
        hosts.add(new PCFGosuHost((IPCFType)type));
      }
    }
    return hosts;
  }
}
