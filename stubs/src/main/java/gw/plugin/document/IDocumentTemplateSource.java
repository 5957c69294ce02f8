// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.plugin.document;

import java.util.Date;
import java.util.Map;

public interface IDocumentTemplateSource {
  IDocumentTemplateDescriptor[] getDocumentTemplates(Date dateEffective, Map valuesToMatch, int maxResults);
}
