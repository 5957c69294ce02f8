// Stand-in for the host platform (not available to this project): makes the older-style node of a PLXMLNode.
package gw.xml.parser2;

public interface XMLNodeConvertibleFactory {
  XMLNodeConvertible createNode(PLXMLNode node);
}
