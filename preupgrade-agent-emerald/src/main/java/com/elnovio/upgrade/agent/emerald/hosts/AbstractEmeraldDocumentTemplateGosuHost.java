/*
 * Base for hosts built from one document template descriptor. It pulls the descriptor and the
 * template virtual directory out of private plugin fields by reflection, and resolves the file the
 * host edits. The suffix flag selects whether the host works on the template itself or on its
 * ".descriptor" companion, and the same suffix is added to the reported name.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.modules.file.LocalizedVirtualDirectory;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

import java.io.File;

public abstract class AbstractEmeraldDocumentTemplateGosuHost implements GosuHost {

  protected final DocumentTemplateDescriptor _templateDescriptor;
  protected final File _sourceFile;
  private final String _fileNameSuffix;

  public AbstractEmeraldDocumentTemplateGosuHost(IDocumentTemplateSource templateSource,
                                                 XMLDocumentTemplateDescriptor templateDescriptor, boolean addDescriptorSuffix) {
    // Both objects are read from private fields by name, so a change in the platform classes
    // breaks construction here.
    _templateDescriptor = Reflection.readField(templateDescriptor, "_templateDescriptor", DocumentTemplateDescriptor.class);
    LocalizedVirtualDirectory templateVDir = Reflection.readField(templateSource, "_vdir", LocalizedVirtualDirectory.class);
    _fileNameSuffix = addDescriptorSuffix ? ".descriptor" : "";
    // With a template id of X, the file is X when the flag is false and X.descriptor when it is
    // true.
    _sourceFile = templateVDir.getFile(_templateDescriptor.getTemplateid() + _fileNameSuffix);
  }

  @Override
  public File getSourceFile() {
    return _sourceFile;
  }

  @Override
  public String getName() {
    // Uses the descriptor's name rather than its template id, with the same suffix as the source
    // file.
    return _templateDescriptor.getName() + _fileNameSuffix;
  }
}
