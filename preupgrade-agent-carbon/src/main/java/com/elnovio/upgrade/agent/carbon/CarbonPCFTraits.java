/*
 * Supplies PCF type details for this platform. Expression types come from an anonymous method's
 * program, and type names come from a variable's type reference. A method call's return type
 * prefers the type computed from an anonymous expression method and falls back to the call's
 * declared return type when that gives nothing usable. Widget registration and symbol-table
 * capitalization leave their inputs unchanged.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.codegen.method.AbstractMethodCall;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.symbol.VariableTypeConfig;
import com.elnovio.upgrade.agent.pcf.PCFTraits;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

import java.util.Map;

public class CarbonPCFTraits implements PCFTraits {
  @Override
  public IType getExpressionType(AnonymousMethod method) {
    return method.getProgram().getType();
  }

  @Override
  public IType getRealReturnType(BaseMethodCall methodCall) {
    IType type = null;
    if (methodCall instanceof AbstractMethodCall) {
      type = getRealReturnType( (AbstractMethodCall) methodCall );
    }
    // Example: an AbstractMethodCall whose anonymous expression resolves to a type named
    // "ErrorType" yields null above, so the call's own getReturnType() is returned instead.
    return type == null ? methodCall.getReturnType() : type;    
  }

  @Override
  public String getTypeName(VariableTypeConfig typeReference) {
    return typeReference.getTypeReference().getName();
  }

  @Override
  public void addVersionSpecificWidgets(Map<Class, String> inputTypes, Map<Class, String> cellTypes) {
    // no-op
  }

  private IType getRealReturnType(AbstractMethodCall method) {
    // Only anonymous method pointers are examined; any other pointer yields null, which makes the
    // caller fall back.
    if (method.getMethodPtr() instanceof AnonymousMethod) {
      final AnonymousMethod methodPtr = (AnonymousMethod) method.getMethodPtr();
      final IType expressionType = getAnonymousMethodType( methodPtr );
      // A type named "ErrorType" is treated as unusable, just like null, so the declared return
      // type wins.
      if (expressionType != null && !"ErrorType".equals(expressionType.getName())) {
        return expressionType;
      }
    }
    return null;
  }

  private IType getAnonymousMethodType(AnonymousMethod methodPtr) {
    // Only expression-form anonymous methods are typed through GosuExpression; statement-form ones
    // give null.
    return (methodPtr.isExpression()) ? GosuExpression.getExpressionType(methodPtr.getProgram()) : null;
  }

  /**
   * The table is returned as is, with no capitalization change for this platform.
   */
  public ISymbolTable handlePCFCapitalization(ISymbolTable symbolTable) {
    return symbolTable;
  }
}
