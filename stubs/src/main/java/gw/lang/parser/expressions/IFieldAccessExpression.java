// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.expressions;

import gw.lang.parser.IExpression;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;

public interface IFieldAccessExpression extends IMemberAccessExpression {
  String getMemberName();
  IPropertyInfo getPropertyInfo();
  IExpression getRootExpression();
  IType getRootType();
}
