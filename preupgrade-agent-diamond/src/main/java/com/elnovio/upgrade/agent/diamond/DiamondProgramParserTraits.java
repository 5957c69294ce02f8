/*
 * Creates a DiamondGosuProgramParser bound to the given symbol table factory, with this traits
 * instance as its parser traits.
 */
package com.elnovio.upgrade.agent.diamond;

import com.elnovio.upgrade.agent.base.hosts.AbstractProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;

public class DiamondProgramParserTraits extends AbstractProgramParserTraits {

    @Override
    public DiamondGosuProgramParser createProgramParser(ISymbolTableFactory symbolTableFactory) {
        return new DiamondGosuProgramParser(symbolTableFactory, this);
    }

}
