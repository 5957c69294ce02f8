// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pl.system.dependency;

import java.util.Collection;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import java.util.List;

public interface CompiledPCFMap {
  List<CompiledPCFFile> getNonEntryPointsById(String id);
  Collection<String> getTopLevelIDs();
}
