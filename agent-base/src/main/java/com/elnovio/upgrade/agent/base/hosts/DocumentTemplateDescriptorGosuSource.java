package com.elnovio.upgrade.agent.base.hosts;

import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

/**
 * Document template descriptor is a one with an IDocumentTemplateDescriptor.xml in it,
 * in a specific location, so that DocumentTemplateSource can hook it.
 */
public class DocumentTemplateDescriptorGosuSource extends AbstractDocumentTemplateGosuSource {
  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor templateDescriptor) {
    // The cast requires the XML descriptor to also implement IDocumentTemplateDescriptor, or a
    // ClassCastException is thrown.
    return new DocumentTemplateDescriptorGosuHost((IDocumentTemplateDescriptor) templateDescriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    return true; // whatever, we hook DocumentTemplateDescriptorGosuHost on an IDocumentTemplateDescriptor.xml
  }
}
