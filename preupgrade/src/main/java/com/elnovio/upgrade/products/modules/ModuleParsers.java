package com.elnovio.upgrade.products.modules;

import com.google.common.collect.Multimap;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.jetbrains.annotations.NotNull;

/**
 * Utility methods for working with various module.xml formats.
 */
public class ModuleParsers {

  /**
   * Parses a modules.xml file, using a StaX pull-based parser.
   *
   * @param modules      map of module name to modules it depends on
   * @param in           input stream to parse
   * @return the target modules for this configuration
   * @throws IOException        if there is a IO error parsing the source
   * @throws XMLStreamException if there is a parsing problem
   */
  public static String[] parseCarbonModules(@NotNull Multimap<String, String> modules,
                                            @NotNull InputStream in)
      throws IOException, XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    // External entities are not resolved while parsing module files.
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLStreamReader reader = factory.createXMLStreamReader(in);
    // nextTag skips whitespace, comments and the prolog. Non-whitespace text before the root
    // element throws XMLStreamException.
    if (reader.nextTag() != XMLStreamConstants.START_ELEMENT || !"modules".equals(reader.getLocalName()))
      throw new IllegalArgumentException("Not a valid modules.xml file, top element must be <modules>!");

    // The target attribute is required: attributeValue returns null when it is absent. Values are
    // split on commas without trimming.
    String[] target = attributeValue(reader, "target").split(",");

    // Dependencies are filed under the most recent <module> seen.
    String current = null;
    while (reader.hasNext()) {
      int event = reader.next();
      if (event != XMLStreamConstants.START_ELEMENT) continue;
      switch (reader.getLocalName()) {
        case "module":
          current = attributeValue(reader, "name");
          break;
        case "dependency":
          // Only dependencies with type="module" count; other types are ignored.
          if ("module".equals(attributeValue(reader, "type"))) {
            // text() consumes the element up to its end tag.
            String dependency = text(reader).trim();
            // Blank dependency names are dropped.
            if (!dependency.isEmpty())
              modules.put(current, dependency);
          }
          break;
      }
    }
    return target;
  }

  /**
   * Parses a Diamond module.xml file, using a StaX pull-based parser.
   * <p/>
   * A Diamond module.xml carries no target module, so none is returned.
   *
   * @param modules      map of module name to modules it depends on
   * @param in           input stream to parse
   * @throws IOException        if there is a IO error parsing the source
   * @throws XMLStreamException if there is a parsing problem
   */
  public static void parseDiamondModule(Multimap<String, String> modules, @NotNull InputStream in)
      throws IOException, XMLStreamException {
    XMLInputFactory factory = XMLInputFactory.newInstance();
    factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
    XMLStreamReader reader = factory.createXMLStreamReader(in);
    if (reader.nextTag() != XMLStreamConstants.START_ELEMENT || !"module".equals(reader.getLocalName()))
      throw new IllegalArgumentException("Not a valid module.xml file, top element must be <module>!");

    // All dependencies in this file are filed under the root element's name.
    String current = attributeValue(reader, "name");

    while (reader.hasNext()) {
      int event = reader.next();
      if (event != XMLStreamConstants.START_ELEMENT) continue;
      switch (reader.getLocalName()) {
        // Unlike the Carbon format, there is no type filter here.
        case "dependency":
          String dependency = text(reader).trim();
          if (!dependency.isEmpty())
            modules.put(current, dependency);
          break;
      }
    }
  }

  /**
   * Expects text-only content. A nested start element makes getText throw IllegalStateException,
   * and the first end tag stops the read. The reader is left on that end tag.
   */
  private static String text(XMLStreamReader reader) throws XMLStreamException {
    StringBuilder text = new StringBuilder();
    while (reader.hasNext() && reader.next() != XMLStreamConstants.END_ELEMENT) {
      text.append(reader.getText());
    }
    return text.toString();
  }

  /**
   * Matches by local name only, ignoring any namespace; returns null when the attribute is absent.
   */
  private static String attributeValue(XMLStreamReader reader, String attribute) {
    for (int i = 0; i < reader.getAttributeCount(); i++) {
      if (attribute.equals(reader.getAttributeLocalName(i))) {
        return reader.getAttributeValue(i);
      }
    }
    return null;
  }
}
