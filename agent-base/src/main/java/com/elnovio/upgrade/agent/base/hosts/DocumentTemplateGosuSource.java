package com.elnovio.upgrade.agent.base.hosts;

import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

/**
 * Meaningful old-style document template has an IDocumentProduction registration, for
 * DocumentProduction to hook on. DocumentTemplateDescriptorGosuSource is about IDocumentTemplateDescriptor.xml
 * instead, so DocumentTemplateSource can hook it.
 */
public class DocumentTemplateGosuSource extends AbstractDocumentTemplateGosuSource {
  public static final String REGISTRY_FILE = "IDocumentProduction.xml";

  /**
   * The supported MIME types are read from the IDocumentProduction.xml registry.
   */
  private final SupportedDocumentTemplateMimeTypes _types = new SupportedDocumentTemplateMimeTypes(REGISTRY_FILE);

  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor templateDescriptor) {
    return new DocumentTemplateGosuHost((IDocumentTemplateDescriptor) templateDescriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    // Only templates whose MIME type is registered there get a DocumentTemplateGosuHost.
    return _types.isMimeTypeSupported(mimeType);
  }
}
