/*
 * Supplies Emerald-specific parser pieces. createProgramParser returns an EmeraldGosuProgramParser
 * bound to the given symbol table factory and to this traits object, and the bean type is the
 * type-system type of Bean.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.upgrade.agent.base.hosts.AbstractProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

public class EmeraldProgramParserTraits extends AbstractProgramParserTraits {

  @Override
  public EmeraldGosuProgramParser createProgramParser(ISymbolTableFactory symbolTableFactory) {
    return new EmeraldGosuProgramParser(symbolTableFactory, this);
  }

  @Override
  protected IType getBeanType() {
    return TypeSystem.get(Bean.class);
  }
}
