/*
 * A document-template Gosu source that wraps each descriptor in a
 * DocumentTemplateDescriptorGosuHost and accepts templates of every mime type.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateDescriptorGosuSource extends AbstractDocumentTemplateGosuSource {
  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor descriptor) {
    return new DocumentTemplateDescriptorGosuHost(descriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    return true;
  }
}
