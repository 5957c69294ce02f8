// Stand-in for the host platform (not available to this project): makes the node of an element while PLXMLParser reads a document.
package gw.xml;

import org.xml.sax.Attributes;

import javax.xml.namespace.QName;

public interface XMLNodeFactory<T extends IXMLNodeParserCallbacks> {
  T createNode(QName qname, T parent, Attributes attributes);
}
