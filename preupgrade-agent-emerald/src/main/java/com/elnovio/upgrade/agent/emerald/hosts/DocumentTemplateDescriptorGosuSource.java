/*
 * Supplies descriptor hosts for every local document template, taking the program parser traits
 * from the current release traits.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.ProgramParserTraits;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;

import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

public class DocumentTemplateDescriptorGosuSource extends AbstractEmeraldDocumentTemplateGosuSource {

  private final ProgramParserTraits _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();

  @Override
  protected GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource,
                                                    XMLDocumentTemplateDescriptor descriptor) {
    return new DocumentTemplateDescriptorGosuHost(gosuTemplateSource, descriptor, _programParserTraits);
  }

  @Override
  protected boolean isSupportedMimeType(String mimeType) {
    // Because nothing is filtered, every descriptor returned by the base class gets a
    // DocumentTemplateDescriptorGosuHost.
    return true; // should handle all mimeTypes
  }
}
