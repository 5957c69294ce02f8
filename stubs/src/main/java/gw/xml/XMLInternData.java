// Stand-in for the host platform (not available to this project): a node factory that asks the parser to intern the strings it reads.
package gw.xml;

public interface XMLInternData {
  boolean shouldIntern();
}
