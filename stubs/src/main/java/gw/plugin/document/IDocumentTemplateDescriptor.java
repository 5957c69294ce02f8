// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.plugin.document;

public interface IDocumentTemplateDescriptor {
  String getTemplateId();
  String getMimeType();
}
