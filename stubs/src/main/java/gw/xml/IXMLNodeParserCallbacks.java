// Stand-in for the host platform (not available to this project): a node that PLXMLParser builds for an element;
// the parser hands it the plain element it read (for a PLXMLNode, the node itself).
package gw.xml;

import gw.xml.parser2.PLXMLNode;

public interface IXMLNodeParserCallbacks {
  void setXMLNode(PLXMLNode element);
}
