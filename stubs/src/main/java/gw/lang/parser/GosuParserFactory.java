// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.lang.parser;

public class GosuParserFactory {
  private static IGosuParserFactory _factory;
  public static void setParserFactory(IGosuParserFactory factory) { _factory = factory; }
  /**
   * Until setParserFactory is called, every create method throws IllegalStateException here,
   * whereas the host's own factory comes with a working parser.
   */
  private static IGosuParserFactory factory() { if (_factory == null) throw new IllegalStateException("No Gosu parser: the host's parser factory is not set"); return _factory; }
  public static IGosuParser createParser(String strSource) { return factory().createParser(strSource, new StandardSymbolTable(true), null); }
  public static IGosuParser createParser(String strSource, ISymbolTable symTable) { return factory().createParser(strSource, symTable, null); }
  public static IGosuParser createParser(String strSource, ISymbolTable symTable, IScriptabilityModifier scriptabilityConstraint) { return factory().createParser(strSource, symTable, scriptabilityConstraint); }
  public static IProgramParser createProgramParser() { return factory().createProgramParser(); }
}
