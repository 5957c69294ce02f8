// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IInvocableType;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;

public interface IBeanMethodCallExpression extends IMemberAccessExpression {
  IType[] getArgTypes();
  IExpression[] getArgs();
  IInvocableType getFunctionType();
  IMethodInfo getGenericMethodDescriptor();
  IMethodInfo getMethodDescriptor();
  String getMemberName();
  IExpression getRootExpression();
  IType getRootType();
}
