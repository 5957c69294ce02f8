/*
 * Gosu type-system handles for the Java primitive types, void, CharSequence and String. They are
 * looked up once when the class loads, so callers can compare types with equals.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

public class JavaTypes {
  public final static IType pBOOLEAN = TypeSystem.get(boolean.class);
  public final static IType pBYTE = TypeSystem.get(byte.class);
  public final static IType pCHAR = TypeSystem.get(char.class);
  public final static IType pSHORT = TypeSystem.get(short.class);
  public final static IType pINT = TypeSystem.get(int.class);
  public final static IType pLONG = TypeSystem.get(long.class);
  public final static IType pFLOAT = TypeSystem.get(float.class);
  public final static IType pDOUBLE = TypeSystem.get(double.class);
  public final static IType pVOID = TypeSystem.get(void.class);
  public final static IType CHAR_SEQUENCE = TypeSystem.get(CharSequence.class);
  public final static IType STRING = TypeSystem.get(String.class);

}
