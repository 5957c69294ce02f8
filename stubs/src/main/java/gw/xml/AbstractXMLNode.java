// Stand-in for the host platform (not available to this project): base of the host's XML nodes.
package gw.xml;

import gw.xml.parser2.PLXMLNode;

public abstract class AbstractXMLNode implements IXMLNodeParserCallbacks {
  public void setXMLNode(PLXMLNode element) {
  }
}
