/*
 * Supplies template hosts only for documents whose MIME type the supported-types registry accepts.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.base.hosts.SupportedDocumentTemplateMimeTypes;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateGosuSource extends AbstractEmeraldDocumentTemplateGosuSource {

  /**
   * The registry file name from which the supported MIME types are loaded.
   */
  private static final String REGISTRY_FILE = "IDocumentProduction.gwp";

  private final ProgramParserTraits _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();
  /**
   * Built for each source instance, so each source loads the registry for itself.
   */
  private final SupportedDocumentTemplateMimeTypes _types = new SupportedDocumentTemplateMimeTypes(REGISTRY_FILE);

  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource,
                                                    XMLDocumentTemplateDescriptor descriptor) {
    return new DocumentTemplateGosuHost(gosuTemplateSource, descriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    return _types.isMimeTypeSupported(mimeType);
  }
}
