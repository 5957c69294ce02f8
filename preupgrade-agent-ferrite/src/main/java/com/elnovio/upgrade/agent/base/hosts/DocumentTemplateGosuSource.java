/*
 * A document-template Gosu source that wraps descriptors in DocumentTemplateGosuHost instances. It
 * admits only those mime types that the SupportedDocumentTemplateMimeTypes check, built from the
 * IDocumentProduction.xml registry file name, reports as supported.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateGosuSource extends AbstractDocumentTemplateGosuSource {
  public static final String REGISTRY_FILE = "IDocumentProduction.xml";

  private final SupportedDocumentTemplateMimeTypes _types = new SupportedDocumentTemplateMimeTypes(REGISTRY_FILE);

  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor descriptor) {
    return new DocumentTemplateGosuHost(descriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    return _types.isMimeTypeSupported(mimeType);
  }
}
