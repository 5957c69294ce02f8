/*
 * Answers PCF type questions by delegating straight to the config objects' own getters.
 * Version-specific widget registration adds nothing, and capitalization handling hands back the
 * symbol table it was given.
 */
package com.elnovio.upgrade.agent.diamond;

import com.elnovio.pl.web.config.AnonymousMethod;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.symbol.VariableTypeConfig;
import com.elnovio.upgrade.agent.pcf.PCFTraits;

import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;

import java.util.Map;

public class DiamondPCFTraits implements PCFTraits {

    @Override
    public IType getExpressionType(AnonymousMethod method) {
        return method.getExpressionType();
    }

    @Override
    public IType getRealReturnType(BaseMethodCall methodCall) {
        return methodCall.getRealReturnType();
    }

    @Override
    public String getTypeName(VariableTypeConfig typeConfig) {
        return typeConfig.getTypeName();
    }

    /**
     * Leaves both maps untouched, so callers end up with only the widget types they put there
     * themselves.
     */
    @Override
    public void addVersionSpecificWidgets(Map<Class, String> listViewInputTypes, Map<Class, String> listViewWidgetTypes) {
    }

    /**
     * Returns the same symbol table instance, unchanged.
     */
    @Override
    public ISymbolTable handlePCFCapitalization(ISymbolTable symbolTable) {
        return symbolTable;
    }

}
