// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.plugin.document.impl;

import gw.lang.GosuShop;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import java.util.Map;
import gw.lang.reflect.TypeSystem;

public class BaseGosuDocumentProductionImpl {
  protected void addSymbolsToSymbolTable(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, Map<String, Object> values) { for (Map.Entry<String, Object> e : values.entrySet()) { Object v = e.getValue(); symbolTable.putSymbol(GosuShop.createSymbol(e.getKey(), TypeSystem.get(v == null ? String.class : v.getClass()), v)); } }
  protected Object getFormFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String fieldName) { ISymbol symbol = symbolTable.getSymbol(fieldName); return symbol instanceof gw.lang.parser.Symbol ? ((gw.lang.parser.Symbol) symbol).getValue() : null; }
}
