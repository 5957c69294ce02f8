// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.lang.parser;

public interface IGosuParserFactory {
  IGosuParser createParser(String strSource, ISymbolTable symTable, IScriptabilityModifier scriptabilityConstraint);
  IProgramParser createProgramParser();
}
