/*
 * Builds Gosu symbol tables for a document template from a fixed descriptor and a fixed collection
 * of context objects, handing both to initSymbolList of UpgradeGosuDocumentProductionImpl.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.docmgmt.template.ContextObject;

import gw.lang.parser.ISymbolTable;
import gw.plugin.document.IDocumentTemplateDescriptor;

import java.util.Collection;

public class DocumentTemplateSymbolTableFactory implements ISymbolTableFactory {
  private final Collection<ContextObject> _contextObjects;
  private final IDocumentTemplateDescriptor _templateDescriptor;

  public DocumentTemplateSymbolTableFactory(IDocumentTemplateDescriptor templateDescriptor, Collection<ContextObject> contextObjects) {
    _contextObjects = contextObjects;
    _templateDescriptor = templateDescriptor;
  }

  @Override
  public ISymbolTable createSymbolTable(ProgramParserTraits programParserTraits) {
    // Each call makes a new production object for the given traits, so nothing is cached between
    // calls.
    return new UpgradeGosuDocumentProductionImpl(programParserTraits).initSymbolList(_templateDescriptor, _contextObjects);
  }
}
