/*
 * Builds the host list by walking every top-level id in the compiled PCF map, taking that id's
 * non-entry-point files and pairing each file with the config compiled for the same id. Configs
 * marked as modal base classes produce no host.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.upgrade.agent.base.hosts.AbstractPCFGosuSource;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import java.util.ArrayList;
import java.util.List;

/**
 * PCF-based Gosu source implementation
 */
public class PCFGosuSource extends AbstractPCFGosuSource {
  @Override
  public List<GosuHost> collectHosts() {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    for (String id : PLDependencies.getPCFService().getCompiledPCFMap().getTopLevelIDs()) {
      List<CompiledPCFFile> files = PLDependencies.getPCFService().getCompiledPCFMap().getNonEntryPointsById(id);
      for (CompiledPCFFile file : files) {
        // The config is looked up by id, not by file, so all files of one id share the same config
        // object.
        final PCFElementConfig config = PLDependencies.getPCFService().getCompiledConfigById(id);
        // An id whose config is a modal base class contributes no hosts, however many files it
        // has.
        if (!config.isModalBaseClass()) {
          hosts.add(new PCFGosuHost(file, config));
        }
      }
    }
    return hosts;
  }
}
