package com.elnovio.upgrade.smartmerge.editor;

import com.google.common.xml.XmlEscapers;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Prepares user text for insertion into XML by keeping input that is already escaped and escaping
 * everything else.
 */
public final class InsertionTransformer {

  private InsertionTransformer() {}

  /**
   * Transform attribute value from alternative encoding to XML content model string.
   *
   * @param inputText Input value
   * @return Transformed value
   */
  @NotNull
  public static String transformAttributeValue(@NotNull String inputText) {
    // Input without '&' is always escaped. With '&' it is kept only if it parses as one attribute
    // value. For example, "a &amp; b" is kept, while "a & b" fails to parse and is escaped.
    if (inputText.contains("&") && isSafeForAttribute(inputText))
      return inputText;
    return XmlEscapers.xmlAttributeEscaper().escape(inputText);
  }

  /**
   * Transform text content for insertion.
   * With useCDATA, entity references are unescaped; otherwise the text is escaped
   * unless it is already valid XML text.
   *
   * @param inputText Input content
   * @param useCDATA  whether the content goes into a CDATA section
   * @return Transformed content
   */
  @NotNull
  public static String transformText(@NotNull String inputText, boolean useCDATA) {
    if (useCDATA) {
      // CDATA does not interpret entities, so references such as "&lt;" are turned back into "<".
      // Text without '&' needs nothing.
      if (inputText.contains("&"))
        return attemptToUnescapeText(inputText);
      else
        return inputText;
    } else {
      if (inputText.contains("&") && isSafeForText(inputText))
        return inputText;
      return XmlEscapers.xmlContentEscaper().escape(inputText);
    }
  }

  private static boolean isSafeForAttribute(String input) {
    try {
      // A quote in the input ends the attribute early and breaks the parse, so such input is
      // escaped.
      Element root = parseXML("<root attr=\"" + input + "\"/>");
      return root.getAttributes().getLength() == 1 && root.getChildNodes().getLength() == 0;
    } catch (Exception e) {
      return false;
    }
  }

  private static boolean isSafeForText(String input) {
    try {
      Element root = parseXML("<root>" + input + "</root>");
      // Safe only when the input parses to a single text node. Elements, comments or several nodes
      // make it unsafe.
      return root.getChildNodes().getLength() == 1 && root.getFirstChild() instanceof Text;
    } catch (Exception e) {
      return false;
    }
  }

  private static String attemptToUnescapeText(String input) {
    try {
      Element root = parseXML("<root>" + input + "</root>");
      NodeList children = root.getChildNodes();
      StringBuilder result = new StringBuilder();
      for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
        Node child = children.item(childIndex);
        // Any non-text child, such as an element, means the input is returned unchanged.
        if (child instanceof Text) {
          result.append(child.getNodeValue());
        } else {
          return input;
        }
      }
      return result.toString();
    } catch (Exception e) {
      // Unparseable input is also returned unchanged.
      return input;
    }
  }

  private static Element parseXML(String dummyXML) throws Exception {
    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    // Warnings and recoverable errors abort the parse too, so the callers treat any diagnostic as
    // unsafe input.
    builder.setErrorHandler(new ThrowingErrorHandler());
    return builder.parse(new InputSource(new StringReader(dummyXML))).getDocumentElement();
  }

  private static class ThrowingErrorHandler implements ErrorHandler {
    @Override
    public void warning(final SAXParseException exception) throws SAXException {
      throw exception;
    }

    @Override
    public void error(final SAXParseException exception) throws SAXException {
      throw exception;
    }

    @Override
    public void fatalError(final SAXParseException exception) throws SAXException {
      throw exception;
    }
  }
}
