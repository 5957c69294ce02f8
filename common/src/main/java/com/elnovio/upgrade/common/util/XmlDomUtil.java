package com.elnovio.upgrade.common.util;

import io.vavr.control.Try;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM documents read from and written to bytes, and simple XPath look-ups on them. Failures are
 * thrown unchecked.
 */
public final class XmlDomUtil {

  public static DocumentBuilder documentBuilder(boolean namespaceAware) {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
    factory.setNamespaceAware(namespaceAware);
    try {
      return factory.newDocumentBuilder();
    } catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  public static Document readDocument(InputStream input, boolean namespaceAware) {
    return Try.of(() -> documentBuilder(namespaceAware).parse(input)).getOrElseThrow(e -> new RuntimeException(e));
  }

  public static Document readDocument(byte[] content, boolean namespaceAware) {
    return readDocument(new ByteArrayInputStream(content), namespaceAware);
  }

  public static Document readDocument(String content, boolean namespaceAware) {
    return Try.of(() -> documentBuilder(namespaceAware).parse(new InputSource(new StringReader(content))))
        .getOrElseThrow(e -> new RuntimeException(e));
  }

  /**
   * The file parsed without namespaces.
   */
  public static Document toXmlDocument(Path file) {
    return Try.of(() -> readDocument(Files.readAllBytes(file), false)).get();
  }

  /**
   * The file parsed, or the failure for a file that cannot be read or is no well-formed XML.
   */
  public static Try<Document> toXmlDocument(Path file, boolean namespaceAware) {
    return Try.of(() -> readDocument(Files.readAllBytes(file), namespaceAware));
  }

  /**
   * The document as UTF-8 bytes, with its XML declaration.
   */
  public static byte[] writeDocument(Document document) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Try.run(() -> {
      Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      transformer.transform(new DOMSource(document), new StreamResult(out));
    }).get();
    return out.toByteArray();
  }

  /**
   * Removes every descendant element of the given name from under the element.
   */
  public static void deleteByName(Element element, String name) {
    NodeList found = element.getElementsByTagName(name);
    List<Node> nodes = new ArrayList<>();
    for (int i = 0; i < found.getLength(); i++) {
      nodes.add(found.item(i));
    }
    nodes.forEach(node -> node.getParentNode().removeChild(node));
  }

  /**
   * The first element that the XPath selects, or null.
   */
  public static Element element(Node context, String xpath) {
    return (Element) evaluate(context, xpath, XPathConstants.NODE);
  }

  /**
   * The XPath's value as a string, empty where it selects nothing.
   */
  public static String xpathToString(Node context, String xpath) {
    return (String) evaluate(context, xpath, XPathConstants.STRING);
  }

  private static Object evaluate(Node context, String xpath, javax.xml.namespace.QName type) {
    try {
      return XPathFactory.newDefaultInstance().newXPath().evaluate(xpath, context, type);
    } catch (XPathExpressionException e) {
      throw new IllegalArgumentException(xpath, e);
    }
  }

  private XmlDomUtil() {
  }
}
