// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser;

import gw.lang.parser.resources.ResourceKey;

public interface IParseIssue {
  ResourceKey getMessageKey();
  Object[] getMessageArgs();
  IParsedElement getSource();
}
