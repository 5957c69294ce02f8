/*
 * PCF traits for the Emerald release. The three getters pass straight through to the matching
 * method of the given config object. addVersionSpecificWidgets registers extra widget names.
 * handlePCFCapitalization wraps a symbol table in EmeraldPCFSymbolTable, so symbol lookups also
 * try the flipped capitalization.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.symbol.VariableTypeConfig;
import com.elnovio.pl.web.value.AltUserValueWidgetConfig;
import com.elnovio.pl.web.value.MonetaryAmountValueWidgetConfig;
import com.elnovio.upgrade.agent.pcf.PCFTraits;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

import java.util.Map;

public class EmeraldPCFTraits implements PCFTraits {

  @Override
  public IType getExpressionType(AnonymousMethod anonymousMethod) {
    return anonymousMethod.getExpressionType();
  }

  @Override
  public IType getRealReturnType(BaseMethodCall baseMethodCall) {
    return baseMethodCall.getRealReturnType();
  }

  @Override
  public String getTypeName(VariableTypeConfig variableConfig) {
    return variableConfig.getTypeName();
  }

  @Override
  public void addVersionSpecificWidgets(Map<Class, String> inputTypes, Map<Class, String> cellTypes) {
    // Each of the two widget config classes gets a cell name in cellTypes and an input name in
    // inputTypes. put replaces any name already mapped to the same class.
    cellTypes.put(AltUserValueWidgetConfig.class, "AltUserCell");
    inputTypes.put(AltUserValueWidgetConfig.class, "AltUserInput");
    cellTypes.put(MonetaryAmountValueWidgetConfig.class, "MonetaryAmountCell");
    inputTypes.put(MonetaryAmountValueWidgetConfig.class, "MonetaryAmountInput");
  }

  @Override
  public ISymbolTable handlePCFCapitalization(ISymbolTable delegate) {
    return new EmeraldPCFSymbolTable(delegate);
  }
}
