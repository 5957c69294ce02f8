/*
 * Builds the symbol table used to parse document template Gosu. It starts from the default symbols
 * of ProgramParserTraits, adds the template's context objects, and then retypes any of them that
 * were registered as String although their declared type is not a string type. Form field values
 * whose evaluation throws come back as null instead of failing.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.docmgmt.template.ContextObject;

import gw.lang.GosuShop;
import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.impl.BaseGosuDocumentProductionImpl;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UpgradeGosuDocumentProductionImpl extends BaseGosuDocumentProductionImpl {
    private final ProgramParserTraits _programParserTraits;

    public UpgradeGosuDocumentProductionImpl(ProgramParserTraits programParserTraits) {
        _programParserTraits = programParserTraits;
    }

    /**
     * Only names and declared types are recorded, and every value is null; when two context
     * objects share a name, the later one wins in both maps.
     */
    public ISymbolTable initSymbolList(IDocumentTemplateDescriptor xmlTemplateDescriptor, Collection<ContextObject> contextObjects) {
        Map<String, Object> valueByNameMap = new HashMap<String, Object>();
        Map<String, String> typeByNameMap = new HashMap<String, String>();
        for (ContextObject contextObject : contextObjects) {
            valueByNameMap.put(contextObject.getName(), null);
            typeByNameMap.put(contextObject.getName(), contextObject.getType());
        }
        ISymbolTable symbolTable = new StandardSymbolTable(true);
        // The steps must run in this order, because adjustSymbols reads the type of each context
        // symbol and so needs the symbols already in the table.
        _programParserTraits.initTableWithDefaultSymbols(symbolTable);
        addSymbolsToSymbolTable(symbolTable, xmlTemplateDescriptor, valueByNameMap);
        adjustSymbols(symbolTable, typeByNameMap);
        return symbolTable;
    }

    /**
     * Each named symbol must already be in the table, since its type is read without a null check.
     * A String-typed symbol whose declared type is not a string type is replaced by one typed from
     * the declared name, with a null value. A type name that cannot be resolved ends the build
     * with a RuntimeException.
     */
    private void adjustSymbols(ISymbolTable targetSymbolTable, Map<String, String> params) {
        for (Map.Entry<String, String> paramEntry : params.entrySet()) {
            String name = paramEntry.getKey();
            String type = paramEntry.getValue();
            ISymbol symbol = targetSymbolTable.getSymbol(name);
            if (isStringSymbol(symbol) && !gw.document.ContextObject.isStringType(type)) {
                targetSymbolTable.removeSymbol(name);
                try {
                    addSymbol(targetSymbolTable, name, TypeSystem.getByRelativeName(type));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private boolean isStringSymbol(ISymbol symbol) {
        // Compares against the fully qualified name java.lang.String.
        return symbol.getType().getName().equals(String.class.getName());
    }

    private void addSymbol(ISymbolTable symbolTable, String symbolName, IType symbolType) {
        symbolTable.putSymbol(GosuShop.createSymbol(symbolName, symbolType, null));
    }

    /**
     * Any exception from the base evaluation is swallowed, so the caller cannot tell a failed
     * field from a null one.
     */
    @Override
    protected Object getFormFieldValue(ISymbolTable symbolTable, IDocumentTemplateDescriptor template, String fieldName) {
        try {
            return super.getFormFieldValue(symbolTable, template, fieldName);
        } catch (Exception e) {
            return null;
        }
    }
}
