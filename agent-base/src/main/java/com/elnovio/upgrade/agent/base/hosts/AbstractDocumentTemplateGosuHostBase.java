/*
 * Base for Gosu hosts backed by a document template. The constructor reads the internal
 * DocumentTemplateDescriptor from the plugin descriptor by reflection and builds a symbol table
 * factory from the template's context objects. It then places the source file in the document
 * descriptor directory. The name and source file are fixed once construction finishes.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.pl.system.rule.DocTemplateController;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.plugin.document.IDocumentTemplateDescriptor;

import java.io.File;

public abstract class AbstractDocumentTemplateGosuHostBase implements GosuHost {

  @SuppressWarnings("SpellCheckingInspection")
  public static final String DESCRIPTOR_EXT = ".descriptor";

  protected final DocumentTemplateDescriptor _templateDescriptor;
  protected final File _sourceFile;
  protected final ISymbolTableFactory _symbolTableFactory;

  public AbstractDocumentTemplateGosuHostBase(final IDocumentTemplateDescriptor templateDescriptor,
					      final boolean dropSuffix) {
    // This must run first, because the symbol table factory below needs the context objects from
    // this internal descriptor.
    _templateDescriptor = Reflection.readField(templateDescriptor, "_templateDescriptor", DocumentTemplateDescriptor.class);
    _symbolTableFactory = new DocumentTemplateSymbolTableFactory(
      templateDescriptor,
      _templateDescriptor.getContextObjects());
    // A template id "Letter" gives the file Letter.descriptor, or just Letter when dropSuffix is
    // true.
    final String fileName = templateDescriptor.getTemplateId() + (dropSuffix ? "" : DESCRIPTOR_EXT);
    _sourceFile = new File(DocTemplateController.getDocDescriptorDir(), fileName);
  }

  public final File getSourceFile() {
    return _sourceFile;
  }

  public final String getName() {
    return _templateDescriptor.getName();
  }
}
