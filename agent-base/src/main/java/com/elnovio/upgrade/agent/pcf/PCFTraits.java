/*
 * Release-specific hooks for analysing PCF files. They resolve expression and return types, name
 * variable types, register extra widget classes into the supplied maps, and adapt a symbol table's
 * capitalization before reparsing.
 */
package com.elnovio.upgrade.agent.pcf;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.symbol.VariableTypeConfig;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

import java.util.Map;

public interface PCFTraits {

  IType getExpressionType(AnonymousMethod anonymousMethod);

  IType getRealReturnType(BaseMethodCall methodCall);

  String getTypeName(VariableTypeConfig varTypeConfig);

  void addVersionSpecificWidgets(Map<Class, String> widgetClassCache, Map<Class, String> typeNameMap);

  ISymbolTable handlePCFCapitalization(ISymbolTable table);
}
