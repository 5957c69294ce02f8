// Stand-in for the host platform (not available to this project): a host interface the agent calls.
package gw.lang.parser.template;

import java.util.List;

public interface ITemplateGenerator {
  List<TemplateParseException> getTemplateSyntaxProblems();
  boolean isValid();
}
