// Stand-in for the host platform (not available to this project): an older-style node that a PLXMLNode converts to.
package gw.xml.parser2;

public interface XMLNodeConvertible {
  void addChild(XMLNodeConvertible child);
}
