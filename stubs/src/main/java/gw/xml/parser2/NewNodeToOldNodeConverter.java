// Stand-in for the host platform (not available to this project): converts a tree of PLXMLNodes into older-style
// nodes made by the factory, calling initNode for each pair.
package gw.xml.parser2;

public class NewNodeToOldNodeConverter {
  private final XMLNodeConvertibleFactory _factory;

  public NewNodeToOldNodeConverter(XMLNodeConvertibleFactory factory) {
    _factory = factory;
  }

  public XMLNodeConvertible convert(PLXMLNode newNode) {
    XMLNodeConvertible oldNode = _factory.createNode(newNode);
    initNode(newNode, oldNode);
    for (PLXMLNode child : newNode.getChildren()) {
      oldNode.addChild(convert(child));
    }
    return oldNode;
  }

  protected void initNode(PLXMLNode newNode, XMLNodeConvertible oldNode) {
  }
}
