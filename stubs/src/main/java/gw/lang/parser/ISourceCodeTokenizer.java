// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.lang.parser;

public interface ISourceCodeTokenizer {
  int nextToken();
}
