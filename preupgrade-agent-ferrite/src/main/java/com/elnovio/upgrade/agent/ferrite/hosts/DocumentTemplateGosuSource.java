/*
 * Supplies a DocumentTemplateGosuHost only for descriptors whose mime type is accepted by a
 * SupportedDocumentTemplateMimeTypes built from the registry file name. The parser traits come
 * from the current release and are read once per source instance.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.SupportedDocumentTemplateMimeTypes;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateGosuSource
        extends AbstractFerriteDocumentTemplateGosuSource {

    /**
     * The registry name handed to SupportedDocumentTemplateMimeTypes, which decides which mime
     * types count as templates.
     */
    private static final String REGISTRY_FILE = "IDocumentProduction.gwp";

    private final ProgramParserTraits _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();
    private final SupportedDocumentTemplateMimeTypes _types = new SupportedDocumentTemplateMimeTypes(REGISTRY_FILE);

    @Override
    protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor descriptor) {
        return new DocumentTemplateGosuHost(gosuTemplateSource, descriptor, _programParserTraits);
    }

    @Override
    protected boolean isSupportedMimeType(String mimeType) {
        return _types.isMimeTypeSupported(mimeType);
    }
}
