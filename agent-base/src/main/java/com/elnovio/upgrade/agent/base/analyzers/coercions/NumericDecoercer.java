/*
 * Rewrites coercions to primitive, boxed or big-number targets, with one constant per kind. A null
 * literal source becomes a literal default. Any other source becomes a Coercions helper call whose
 * name is built from the constant's name.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import com.elnovio.upgrade.agent.gosu.GosuUtil;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public enum NumericDecoercer implements Decoercer {
  Boolean(JavaTypes.pBOOLEAN),
  Byte(JavaTypes.pBYTE),
  Char(JavaTypes.pCHAR),
  Double(JavaTypes.pDOUBLE),
  Float(JavaTypes.pFLOAT),
  Int(JavaTypes.pINT),
  Long(JavaTypes.pLONG),
  Short(JavaTypes.pSHORT),
  BigDecimal(null),
  BigInteger(null);

  private final IType _primitiveType;

  private NumericDecoercer(IType primitiveType) {
    this._primitiveType = primitiveType;
  }

  @Override public void transform(CoercionsUpgrader up) {
    IType toType = up.site().getToType();
    boolean array = toType.isArray();
    boolean primitive = (array ? toType.getComponentType() : toType).isPrimitive();
    if (!array && GosuUtil.isNullLiteral(up.site().getFromExpression())) {
      if (this == Boolean) {
        up.replaceWithText("false");
      } else if (up.site().isImplicitCoercion()) {
        up.replaceWithText("0");
      } else {
        IType type = primitive ? _primitiveType : TypeSystem.getBoxType(_primitiveType);
        // An explicit cast keeps its written type, for example 0 as int for a primitive target or
        // 0 as Integer for a boxed one.
        up.replaceWithText("0 as " + type.getRelativeName());
      }
    } else {
      // Int with a primitive non-array target gives makePIntFrom, and a boxed Int array target
      // gives makeIntArray.
      up.coercerCall("make" + (primitive ? "P" : "") + name() + (array? "Array" : "From"));
    }
  }

  @Override public boolean isReal(CoercionSite site) {
    // A source already of the primitive target type needs no conversion. The big-number constants
    // have no primitive type, so they always count as real.
    return _primitiveType == null || !_primitiveType.equals(site.getFromType());
  }

  public static Decoercer forPrimitiveType(IType type) {
    for (NumericDecoercer decoercer : values()) {
      if (type.equals(decoercer._primitiveType)) {
        return decoercer;
      }
    }
    throw new IllegalStateException("Can not find primitive type decoercer for primitive type '" + type + "'");
  }

}
