// Stand-in for the host platform (not available to this project): a conversion of a value to another type; the
// standard conversions are constants, the primitive ones wrap their boxed counterparts.
package gw.lang.parser;

import gw.lang.parser.coercers.BaseCoercer;
import gw.lang.parser.coercers.BasePrimitiveCoercer;
import gw.lang.parser.coercers.IdentityCoercer;
import gw.lang.parser.coercers.PrimitiveCoercer;
import gw.lang.parser.coercers.StringCoercer;

public interface ICoercer {
  ICoercer IDENTITY_COERCER = IdentityCoercer.instance();
  ICoercer STRING_COERCER = StringCoercer.instance();
  ICoercer PRIMITIVE_COERCER = PrimitiveCoercer.instance();
  ICoercer BIG_DECIMAL_COERCER = new BaseCoercer("BigDecimal");
  ICoercer BIG_INTEGER_COERCER = new BaseCoercer("BigInteger");
  ICoercer BOOLEAN_COERCER = new BaseCoercer("Boolean");
  ICoercer BYTE_COERCER = new BaseCoercer("Byte");
  ICoercer CHAR_COERCER = new BaseCoercer("Character");
  ICoercer SHORT_COERCER = new BaseCoercer("Short");
  ICoercer INT_COERCER = new BaseCoercer("Integer");
  ICoercer LONG_COERCER = new BaseCoercer("Long");
  ICoercer FLOAT_COERCER = new BaseCoercer("Float");
  ICoercer DOUBLE_COERCER = new BaseCoercer("Double");
  ICoercer DATE_COERCER = new BaseCoercer("Date");
  ICoercer STRING_BUFFER_COERCER = new BaseCoercer("StringBuffer");
  ICoercer STRING_BUILDER_COERCER = new BaseCoercer("StringBuilder");
  ICoercer pBOOLEAN_COERCER = new BasePrimitiveCoercer(BOOLEAN_COERCER);
  ICoercer pBYTE_COERCER = new BasePrimitiveCoercer(BYTE_COERCER);
  ICoercer pCHAR_COERCER = new BasePrimitiveCoercer(CHAR_COERCER);
  ICoercer pSHORT_COERCER = new BasePrimitiveCoercer(SHORT_COERCER);
  ICoercer pINT_COERCER = new BasePrimitiveCoercer(INT_COERCER);
  ICoercer pLONG_COERCER = new BasePrimitiveCoercer(LONG_COERCER);
  ICoercer pFLOAT_COERCER = new BasePrimitiveCoercer(FLOAT_COERCER);
  ICoercer pDOUBLE_COERCER = new BasePrimitiveCoercer(DOUBLE_COERCER);

  /** A coercer that hands the conversion to another one. */
  interface PriorityDelegatingCoercer extends ICoercer {
  }
}
