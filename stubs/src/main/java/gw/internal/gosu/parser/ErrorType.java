// Stand-in for the host platform (not available to this project): the type of an expression that did not resolve.
package gw.internal.gosu.parser;

import gw.lang.reflect.IErrorType;

public class ErrorType extends JavaType implements IErrorType {
  public static final ErrorType INSTANCE = new ErrorType();

  private ErrorType() {
    super(Object.class);
  }

  public String getName() { return "_ErrorType_"; }
  public boolean isValid() { return false; }
  public boolean isAssignableFrom(gw.lang.reflect.IType type) { return true; }
}
