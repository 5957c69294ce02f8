/*
 * Creates program parsers for this platform, passing itself as the traits so each parser builds
 * its symbol tables with these same traits.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.upgrade.agent.base.hosts.AbstractProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;

public class CarbonProgramParserTraits extends AbstractProgramParserTraits {
  @Override
  public CarbonGosuProgramParser createProgramParser(
    ISymbolTableFactory symbolTableFactory
  ) {
    return new CarbonGosuProgramParser(symbolTableFactory, this);
  }
}
