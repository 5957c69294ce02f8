// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser.template;

public class TemplateParseException extends Exception {
  public TemplateParseException(String message) { super(message); }
}
