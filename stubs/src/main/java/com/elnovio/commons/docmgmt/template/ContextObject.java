// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.commons.docmgmt.template;

public interface ContextObject {
  String getName();
  String getType();
}
