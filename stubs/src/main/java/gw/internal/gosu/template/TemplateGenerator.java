// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.gosu.template;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.template.ITemplateGenerator;
import java.io.Reader;
import gw.lang.parser.template.TemplateParseException;

public abstract class TemplateGenerator implements ITemplateGenerator {
  public abstract void compile(ISymbolTable symbolTable) throws TemplateParseException;
  public static TemplateGenerator getTemplate(Reader reader) { throw new IllegalStateException("No Gosu template compiler in the stand-in"); }
}
