// Stand-in for the host platform (not available to this project): a host type the agent uses.
package com.elnovio.pc.domain.productmodel.type.skeleton;

import gw.xml.IXMLNodeParserCallbacks;
import gw.xml.parser2.PLXMLNode;

public class ProductModelNode implements IXMLNodeParserCallbacks {
  private final String _name;
  private PLXMLNode _xmlNode;
  public ProductModelNode(String name) { _name = name; }
  public String getName() { return _name; }
  public void setXMLNode(PLXMLNode element) { _xmlNode = element; }
  public PLXMLNode getXMLNode() { return _xmlNode; }
}
