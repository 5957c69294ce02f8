// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser.exceptions;

import gw.lang.parser.IParseIssue;
import java.util.List;

public class ParseResultsException extends Exception {
  private final List<IParseIssue> _issues;
  public ParseResultsException(String message, List<IParseIssue> issues) { super(message); _issues = issues; }
  public List<IParseIssue> getParseIssues() { return _issues; }
}
