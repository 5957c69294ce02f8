// Stand-in for the host platform (not available to this project): chooses the coercer that converts a value of one
// type to another: none where the target type is assignable from the source type.
package gw.lang.parser;

import gw.lang.parser.coercers.RuntimeCoercer;
import gw.lang.parser.exceptions.ParseIssue;
import gw.lang.parser.resources.ResourceKey;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

public class StandardCoercionManager implements ICoercionManager {
  public static final ICoercer RUNTIME_COERCER = RuntimeCoercer.instance();

  public ICoercer resolveCoercerStatically(IType typeToCoerceTo, IType typeToCoerceFrom) {
    if (typeToCoerceTo == null || typeToCoerceFrom == null || typeToCoerceTo.isAssignableFrom(typeToCoerceFrom)) {
      return null;
    }
    if (typeToCoerceTo.equals(TypeSystem.get(String.class))) {
      return ICoercer.STRING_COERCER;
    }
    if (typeToCoerceTo.isPrimitive() && typeToCoerceFrom.isPrimitive()) {
      return ICoercer.PRIMITIVE_COERCER;
    }
    if (typeToCoerceTo.isPrimitive() && TypeSystem.getBoxType(typeToCoerceTo).equals(typeToCoerceFrom)) {
      return primitiveCoercer(typeToCoerceTo);
    }
    return RUNTIME_COERCER;
  }

  private static ICoercer primitiveCoercer(IType type) {
    if (type == IJavaType.pBOOLEAN) return ICoercer.pBOOLEAN_COERCER;
    if (type == IJavaType.pBYTE) return ICoercer.pBYTE_COERCER;
    if (type == IJavaType.pCHAR) return ICoercer.pCHAR_COERCER;
    if (type == IJavaType.pSHORT) return ICoercer.pSHORT_COERCER;
    if (type == IJavaType.pINT) return ICoercer.pINT_COERCER;
    if (type == IJavaType.pLONG) return ICoercer.pLONG_COERCER;
    if (type == IJavaType.pFLOAT) return ICoercer.pFLOAT_COERCER;
    return ICoercer.pDOUBLE_COERCER;
  }

  public ICoercer findCoercer(IType lhsType, IType rhsType, boolean runtime) {
    return resolveCoercerStatically(lhsType, rhsType);
  }

  /** The type both sides compare as: the one assignable from the other; a ParseIssue if neither is. */
  public IType verifyTypesComparable(IType lhsType, IType rhsType, boolean bBiDirectional) {
    if (lhsType.isAssignableFrom(rhsType)) {
      return lhsType;
    }
    if (bBiDirectional && rhsType.isAssignableFrom(lhsType)) {
      return rhsType;
    }
    throw new ParseIssue(null, new ResourceKey("MSG_TYPE_MISMATCH"), lhsType, rhsType);
  }
  public boolean coercionRequiresWarningIfImplicit(IType lhsType, IType rhsType) { ICoercer coercer = resolveCoercerStatically(lhsType, rhsType); return coercer != null && coercer != ICoercer.IDENTITY_COERCER; }
}
