// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config;

import gw.lang.reflect.IMethodCallHandler;
import gw.lang.parser.expressions.IProgram;
import gw.lang.reflect.IType;
import gw.lang.parser.IExpression;

public interface AnonymousMethod extends IMethodCallHandler {
  String getAttributeName();
  IProgram getProgram();
  boolean isExpression();
  IType getExpressionType();
  IExpression getExpression();
}
