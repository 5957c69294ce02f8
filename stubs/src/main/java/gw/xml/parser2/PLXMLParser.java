// Stand-in for the host platform (not available to this project): reads an XML document (with the JDK's SAX parser)
// into a tree of nodes: each element's node comes from the node factory (a plain PLXMLNode without
// one) and gets the element's attributes, text, children and file/line.
package gw.xml.parser2;

import gw.xml.FileNameAndLineNumber;
import gw.xml.IXMLNodeParserCallbacks;
import gw.xml.XMLNodeFactory;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

import javax.xml.namespace.QName;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class PLXMLParser<T extends IXMLNodeParserCallbacks> {
  private final XMLNodeFactory<T> _factory;

  public PLXMLParser(XMLNodeFactory<T> factory) {
    _factory = factory;
  }

  public static PLXMLNode parseFile(File file, List<Object> schemas) {
    return new PLXMLParser<PLXMLNode>(null).parseFile(file);
  }

  public static PLXMLNode parseInputStream(InputStream in, String fileName, List<Object> schemas) {
    return new PLXMLParser<PLXMLNode>(null).parseInputStream(in, fileName);
  }

  public T parseFile(File file) {
    try (InputStream in = new FileInputStream(file)) {
      return parseInputStream(in, file.getPath());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public T parseInputStream(InputStream in, String fileName, boolean validate, Object schemaValidationResults) {
    return parseInputStream(in, fileName);
  }

  @SuppressWarnings("unchecked")
  public T parseInputStream(InputStream in, final String fileName) {
    final Deque<T> nodes = new ArrayDeque<T>();
    final Deque<PLXMLNode> elements = new ArrayDeque<PLXMLNode>();
    final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
    final Object[] root = new Object[1];
    DefaultHandler2 handler = new DefaultHandler2() {
      private Locator _locator;

      public void setDocumentLocator(Locator locator) {
        _locator = locator;
      }

      public void startElement(String uri, String localName, String qName, Attributes attributes) {
        String prefix = qName.contains(":") ? qName.substring(0, qName.indexOf(':')) : "";
        QName name = new QName(uri == null ? "" : uri, localName.isEmpty() ? qName : localName, prefix);
        T node = _factory == null ? (T) new PLXMLNode(name) : _factory.createNode(name, nodes.peek(), attributes);
        PLXMLNode element = node instanceof PLXMLNode ? (PLXMLNode) node : new PLXMLNode(name);
        element.setQName(name);
        for (int i = 0; i < attributes.getLength(); i++) {
          element.setAttributeValue(attributes.getQName(i), attributes.getValue(i));
        }
        element.setLocation(new FileNameAndLineNumber(fileName, _locator == null ? 0 : _locator.getLineNumber()));
        if (!elements.isEmpty()) {
          elements.peek().addChild(element);
        }
        node.setXMLNode(element);
        nodes.push(node);
        elements.push(element);
        texts.push(new StringBuilder());
      }

      public void characters(char[] ch, int start, int length) {
        texts.peek().append(ch, start, length);
      }

      public void endElement(String uri, String localName, String qName) {
        PLXMLNode element = elements.pop();
        String text = texts.pop().toString();
        if (element.getChildren().isEmpty() ? !text.isEmpty() : !text.trim().isEmpty()) {
          element.setText(text);
        }
        root[0] = nodes.pop();
      }
    };
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true); // xmlns attributes too
      SAXParser parser = factory.newSAXParser();
      parser.parse(in, handler);
    } catch (SAXException | javax.xml.parsers.ParserConfigurationException e) {
      throw new IllegalArgumentException("Cannot parse " + fileName + ": " + e.getMessage(), e);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return (T) root[0];
  }
}
