// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

import com.elnovio.pl.web.config.PCFElementConfig;

public interface PCFService {
  void clearNodeMap();
  PCFElementConfig getCompiledConfigById(String id);
  CompiledPCFMap getCompiledPCFMap();
}
