// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.plugin.document.impl;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateDescriptor;

public class XMLDocumentTemplateDescriptor implements IDocumentTemplateDescriptor {
  private final DocumentTemplateDescriptor _templateDescriptor;
  private final String _templateId;
  private final String _mimeType;
  public XMLDocumentTemplateDescriptor(DocumentTemplateDescriptor templateDescriptor, String templateId, String mimeType) { _templateDescriptor = templateDescriptor; _templateId = templateId; _mimeType = mimeType; }
  public String getTemplateId() { return _templateId; }
  public String getMimeType() { return _mimeType; }
}
