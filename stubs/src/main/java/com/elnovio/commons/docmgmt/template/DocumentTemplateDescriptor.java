// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.commons.docmgmt.template;

import org.w3c.dom.Node;
import java.util.Collection;
import java.util.Set;

public interface DocumentTemplateDescriptor {
  String getName();
  Collection<ContextObject> getContextObjects();
  Set<String> getFormFieldNames();
  Node createNode(org.w3c.dom.Document document);
  String getTemplateid();
}
