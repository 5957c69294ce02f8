// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config;

import java.util.List;
import gw.lang.parser.exceptions.ParseIssue;

public class PCFTypeParseResultsException extends Exception {
  private final List<ParseIssue> _issues;
  public PCFTypeParseResultsException(String message, List<ParseIssue> issues) { super(message); _issues = issues; }
  public List<ParseIssue> getParseIssues() { return _issues; }
}
