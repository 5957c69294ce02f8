// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.expression;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class PebblesIntrinsicTypeReference extends gw.util.concurrent.LazyVar<IType> {
  private final String _typeName;
  private PebblesIntrinsicTypeReference(String typeName) { _typeName = typeName; }
  public static PebblesIntrinsicTypeReference create(String typeName) { return new PebblesIntrinsicTypeReference(typeName); }
  protected IType init() { return TypeSystem.getByFullNameIfValid(_typeName); }
}
