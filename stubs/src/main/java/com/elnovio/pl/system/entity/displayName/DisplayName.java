// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

import gw.lang.parser.IParseTree;

public interface DisplayName {
  IParseTree getParseTree();
}
