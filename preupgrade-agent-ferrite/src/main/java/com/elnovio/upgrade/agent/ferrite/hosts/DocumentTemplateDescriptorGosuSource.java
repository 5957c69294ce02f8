/*
 * Supplies a DocumentTemplateDescriptorGosuHost for every local template descriptor, whatever its
 * mime type, because isSupportedMimeType always returns true. The parser traits come from the
 * current release and are fetched once per source instance.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateDescriptorGosuSource
        extends AbstractFerriteDocumentTemplateGosuSource {

    private final ProgramParserTraits _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();

    @Override
    protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor descriptor) {
        return new DocumentTemplateDescriptorGosuHost(gosuTemplateSource, descriptor, _programParserTraits);
    }

    @Override
    protected boolean isSupportedMimeType(String mimeType) {
        return true;
    }
}
