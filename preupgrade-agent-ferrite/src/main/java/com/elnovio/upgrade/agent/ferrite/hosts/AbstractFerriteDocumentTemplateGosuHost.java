/*
 * Base for hosts that wrap one document template file. The constructor reads the wrapped
 * descriptor and the template source's virtual directory from private fields. It resolves the
 * source file as the template id plus an optional ".descriptor" suffix, and getName adds the same
 * suffix to the descriptor name. For example, id "Letter" with the flag set gives file
 * "Letter.descriptor".
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.modules.file.LocalizedVirtualDirectory;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

import java.io.File;

public abstract class AbstractFerriteDocumentTemplateGosuHost implements GosuHost {

    /**
     * The descriptor read out of the XML wrapper; subclasses use it for context objects and form
     * fields.
     */
    protected final DocumentTemplateDescriptor _templateDescriptor;
    protected final File _sourceFile;
    private final String _fileNameSuffix;

    public AbstractFerriteDocumentTemplateGosuHost(IDocumentTemplateSource templateSource, XMLDocumentTemplateDescriptor templateDescriptor, boolean addDescriptorSuffix) {
        _templateDescriptor = Reflection.readField(templateDescriptor, "_templateDescriptor", DocumentTemplateDescriptor.class);
        LocalizedVirtualDirectory templateVDir = Reflection.readField(templateSource, "_vdir", LocalizedVirtualDirectory.class);
        _fileNameSuffix = addDescriptorSuffix ? ".descriptor" : "";
        _sourceFile = templateVDir.getFile(_templateDescriptor.getTemplateid() + _fileNameSuffix);
    }

    @Override
    public File getSourceFile() {
        return _sourceFile;
    }

    @Override
    public String getName() {
        return _templateDescriptor.getName() + _fileNameSuffix;
    }
}
