/*
 * Fills a Gosu symbol table with named, typed symbols before parsing: two fixed symbols first,
 * then a hook that adds User plus entity symbols chosen by the current product.
 * SymbolTableInitializer wraps the table with a chaining addSymbol so calls can be strung
 * together. Subclasses change the result by overriding addVersionSpecificSymbols or getBeanType.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.entity.Bean;
import com.elnovio.upgrade.agent.base.ProductUtil;

import gw.api.email.Email;
import gw.lang.GosuShop;
import gw.lang.parser.ISymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.util.Date;

public abstract class AbstractProgramParserTraits implements ProgramParserTraits
{

    @Override
    public void initTableWithDefaultSymbols(final ISymbolTable symbolTable)
    {
        final SymbolTableInitializer symbolTableInitializer = new SymbolTableInitializer(symbolTable);
        
        // The two fixed symbols are added for every table, before the hook.
        symbolTableInitializer.addSymbol("Email", TypeSystem.get(Email.class))
                              .addSymbol("DateSent", TypeSystem.get(Date.class));
        addVersionSpecificSymbols(symbolTableInitializer);
    }

    /**
     * Default hook: User always, then a product-specific set; overrides that skip super lose these
     * symbols.
     */
    protected void addVersionSpecificSymbols (final SymbolTableInitializer symbolTableInitializer)
    {
        symbolTableInitializer.addSymbol("User", TypeSystem.getByFullName("entity.User"));
        
        // CC gets claim-related symbols with RelatedTo typed by getBeanType, PC gets PolicyPeriod
        // and Account, and any other product ends with User only.
        switch (ProductUtil.currentProduct()) {
            case CC:
                symbolTableInitializer.addSymbol("Claim", TypeSystem.getByFullName("entity.Claim"))
                                      .addSymbol("RelatedTo", getBeanType())
                                      .addSymbol("Claimant", TypeSystem.getByFullName("entity.Contact"))
                                      .addSymbol("Exposure", TypeSystem.getByFullName("entity.Exposure"))
                                      .addSymbol("Document", TypeSystem.getByFullName("entity.Document"));
                break;
            // Last case, so the missing break changes nothing.
            case PC:
                symbolTableInitializer.addSymbol("PolicyPeriod", TypeSystem.getByFullName("entity.PolicyPeriod"))
                                      .addSymbol("Account", TypeSystem.getByFullName("entity.Account"));
        }
    }
    
    /**
     * Type given to the RelatedTo symbol for CC; Bean unless overridden.
     */
    protected IType getBeanType() {
    	return TypeSystem.get(Bean.class);
    }

    protected static class SymbolTableInitializer
    {
        private final ISymbolTable _symbolTable;

        /**
         * Private, so only AbstractProgramParserTraits creates one; subclasses get it through the
         * hook.
         */
        private SymbolTableInitializer(final ISymbolTable symbolTable)
        {
            _symbolTable = symbolTable;
        }

        public SymbolTableInitializer addSymbol(final String symbolName, final IType symbolType)
        {
            // Wraps the name and type in a symbol with null as the third argument, puts it into
            // the table and returns this for chaining.
            _symbolTable.putSymbol(GosuShop.createSymbol(symbolName, symbolType, null));
            return this;
        }

    }
}
