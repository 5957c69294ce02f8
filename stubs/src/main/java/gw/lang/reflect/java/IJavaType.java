// Stand-in for the host platform (not available to this project): a type backed by a Java class,
// with the primitive types as constants.
package gw.lang.reflect.java;

import gw.internal.gosu.parser.JavaType;
import gw.lang.reflect.IType;

public interface IJavaType extends IType {
  IJavaType pBOOLEAN = JavaType.get(boolean.class);
  IJavaType pBYTE = JavaType.get(byte.class);
  IJavaType pCHAR = JavaType.get(char.class);
  IJavaType pSHORT = JavaType.get(short.class);
  IJavaType pINT = JavaType.get(int.class);
  IJavaType pLONG = JavaType.get(long.class);
  IJavaType pFLOAT = JavaType.get(float.class);
  IJavaType pDOUBLE = JavaType.get(double.class);
  IJavaType pVOID = JavaType.get(void.class);

  Class<?> getBackingClass();
}
