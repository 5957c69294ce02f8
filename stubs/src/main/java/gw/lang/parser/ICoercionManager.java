// Stand-in for the host platform (not available to this project): chooses coercers between types.
package gw.lang.parser;

import gw.lang.reflect.IType;

public interface ICoercionManager {
  ICoercer resolveCoercerStatically(IType typeToCoerceTo, IType typeToCoerceFrom);
  ICoercer findCoercer(IType lhsType, IType rhsType, boolean runtime);
  IType verifyTypesComparable(IType lhsType, IType rhsType, boolean bBiDirectional);
  boolean coercionRequiresWarningIfImplicit(IType lhsType, IType rhsType);
}
