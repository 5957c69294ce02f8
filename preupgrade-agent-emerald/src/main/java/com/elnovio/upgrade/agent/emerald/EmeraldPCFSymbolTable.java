/*
 * Symbol table wrapper for PCF code. When a lookup finds nothing, it retries once with the name's
 * capitalization flipped by GosuParseUtil, so either casing can match.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.ISymbol;
import gw.lang.parser.ISymbolTable;
import gw.lang.parser.ThreadSafeSymbolTable;

class EmeraldPCFSymbolTable extends ThreadSafeSymbolTable {
  private final ISymbolTable _delegate;

  public EmeraldPCFSymbolTable(ISymbolTable delegate) {
    super(true);
    _delegate = delegate;
  }

  /**
   * Supplies the wrapped table as the thread-local table, so every thread sees the same delegate.
   */
  protected ISymbolTable getThreadLocalSymbolTable() {
    return _delegate;
  }

  @Override
  public ISymbol getSymbol(CharSequence id) {
    ISymbol result = super.getSymbol(id);
    return handlePcfCapitalization(id, result);
  }

  private ISymbol handlePcfCapitalization(CharSequence id, ISymbol result) {
    // The retry runs only for a non-null id whose first lookup failed; if the flipped name also
    // misses, null is returned.
    if (result == null && id != null) {
      String idAsString = id.toString();
      String altCased = GosuParseUtil.flipCapitalization(idAsString);
      result = super.getSymbol(altCased);
    }
    return result;
  }
}
