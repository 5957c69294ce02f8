// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser.exceptions;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.resources.ResourceKey;

public class ParseIssue extends RuntimeException implements IParseIssue {
  private final ResourceKey _key;
  private final Object[] _args;
  private final IParsedElement _source;
  public ParseIssue(IParsedElement source, ResourceKey key, Object... args) { super(key.getKey()); _source = source; _key = key; _args = args; }
  public ResourceKey getMessageKey() { return _key; }
  public Object[] getMessageArgs() { return _args; }
  public IParsedElement getSource() { return _source; }
}
