// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang;

import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.ISymbol;
import gw.lang.reflect.IType;

public class GosuShop {
  private static java.util.function.Supplier<IIdentifierExpression> _identifierFactory;
  public static void setIdentifierExpressionFactory(java.util.function.Supplier<IIdentifierExpression> factory) { _identifierFactory = factory; }
  public static IIdentifierExpression createIdentifierExpression() { if (_identifierFactory == null) throw new IllegalStateException("No Gosu parser: identifier expressions cannot be made"); return _identifierFactory.get(); }
  public static ISymbol createSymbol(CharSequence name, IType type, Object value) { return new gw.lang.parser.Symbol(name.toString(), type, value); }
}
