/*
 * Parser traits for the Ferrite release. They create FerriteGosuProgramParser instances bound to
 * these traits and name the persistence Bean class as the bean type.
 */
package com.elnovio.upgrade.agent.ferrite;

import com.elnovio.upgrade.agent.base.hosts.AbstractProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.ISymbolTableFactory;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Bean;

public class FerriteProgramParserTraits extends AbstractProgramParserTraits {

  @Override
  public FerriteGosuProgramParser createProgramParser(ISymbolTableFactory symbolTableFactory) {
    return new FerriteGosuProgramParser(symbolTableFactory, this);
  }
  
  @Override
  protected IType getBeanType() {
    return TypeSystem.get(Bean.class);
  }
}
