/*
 * Stream-parses two module descriptor formats with StAX and adds module-to-dependency edges into
 * the caller's multimap. The Carbon form is one file that lists every module plus a target
 * attribute. The Diamond form is one file per module, so it is called once per file and the edges
 * accumulate. Both rely on the text and attributeValue helpers.
 */
package com.elnovio.upgrade.products.modules;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

import com.google.common.collect.Multimap;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jetbrains.annotations.NotNull;

public class ModuleParsers {

  public static String[] parseCarbonModules(@NotNull Multimap<String, String> modules, @NotNull InputStream in) throws XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // External entities are turned off, so the parser does not expand them.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLStreamReader reader = factory.createXMLStreamReader(in);
    // nextTag skips whitespace and comments to reach the first element.
    if (reader.nextTag() != START_ELEMENT || !"modules".equals(reader.getLocalName())) {
      throw new IllegalArgumentException(
        "Not a valid modules.xml file, top element must be <modules>!");
    }

    // For example, "configuration,foo" gives ["configuration", "foo"]. Parts are not trimmed, so
    // spaces around commas stay.
    String[] target = attributeValue(reader, "target").split(",");

    // Holds the most recently opened module, and each later dependency is attributed to it.
    String current = null;
    while (reader.hasNext()) {
      switch (reader.next()) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "module":
              current = attributeValue(reader, "name");
              break;
            case "dependency":
              // Only dependencies of type module become edges; others are ignored.
              if ("module".equals(attributeValue(reader, "type"))) {
                // text reads up to the dependency's END_ELEMENT, so the outer loop resumes after
                // it.
                String dependency = text(reader).trim();
                if (!dependency.isEmpty()) {
                  modules.put(current, dependency);
                }
              }
          }
        case END_ELEMENT:
        default:
      }
    }

    return target;
  }

  public static void parseDiamondModule(Multimap<String, String> modules, @NotNull InputStream in) throws XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLStreamReader reader = factory.createXMLStreamReader(in);
    if (reader.nextTag() != START_ELEMENT || !"module".equals(reader.getLocalName())) {
      throw new IllegalArgumentException(
        "Not a valid module.xml file, top element must be <module>!");
    }

    // The root element's name is the source of every edge in this file.
    String current = attributeValue(reader, "name");

    while (reader.hasNext()) {
      switch (reader.next()) {
        case START_ELEMENT:
          switch (reader.getLocalName()) {
            case "dependency":
              // Here every dependency element counts, whatever its attributes.
              String dependency = text(reader).trim();
              if (!dependency.isEmpty()) {
                modules.put(current, dependency);

              }

          }
        case END_ELEMENT:
        default:
      }
    }
  }

  /**
   * Return text within the current element only (i.e until an END_ELEMENT event)
   */
  private static String text(XMLStreamReader reader) throws XMLStreamException {
    StringBuilder text = new StringBuilder();
    // Concatenates event text until the first END_ELEMENT, so "<dependency> base </dependency>"
    // yields " base ", which callers trim.
    while (reader.hasNext() && reader.next() != END_ELEMENT) {
      text.append(reader.getText());
    }
    return text.toString();
  }

  /**
   * Return the value of a string attribute for the current element. The current element should be a START_ELEMENT event.
   */
  private static String attributeValue(XMLStreamReader reader, String attribute) {
    // Linear scan over the attributes; returns null when the attribute is absent.
    for (int i = 0; i < reader.getAttributeCount(); i++) {
      if (attribute.equals(reader.getAttributeLocalName(i))) {
        return reader.getAttributeValue(i);
      }
    }
    return null;
  }

}
