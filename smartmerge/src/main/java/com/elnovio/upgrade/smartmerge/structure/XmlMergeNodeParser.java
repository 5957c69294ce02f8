/*
 * Parses XML from a merge source into a MergeNodeTree, using a SAX parser whose MergeNodeHandler
 * builds the tree as events arrive. The handler is registered both as content handler and as
 * lexical handler, the SAX channel that carries comments and CDATA boundaries. Both flags are
 * passed to it unchanged.
 */
package com.elnovio.upgrade.smartmerge.structure;

import com.elnovio.upgrade.smartmerge.structure.storage.MergeNodeTree;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

public final class XmlMergeNodeParser {

  public static MergeNodeTree parse(final boolean parseComments, final boolean useCDATA, final MergeSource mergeSource) throws Exception {

    // Bytes become a byte stream and text becomes a character reader, and each is wrapped by its
    // matching InputSource constructor.
    final InputSource source = mergeSource.data().bimap(ByteArrayInputStream::new, StringReader::new)
      .fold(InputSource::new, InputSource::new);

    // A location, when present, is attached to the input as its public id.
    mergeSource.location().forEach(source::setPublicId);


    final MergeNodeHandler handler = new MergeNodeHandler(parseComments, useCDATA);

    SAXParser parser = createParser();
    parser.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
    parser.parse(source, handler);
    return handler.getTree();
  }

  private static SAXParser createParser() {
    final SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(false);

    final SAXParser parser;
    try {
      // Do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser = factory.newSAXParser();
    } catch (Exception e) {
      // An unsupported feature or a parser configuration error surfaces as this unchecked
      // exception.
      throw new IllegalStateException("Failed to create SAX parser", e);
    }
    return parser;
  }


  /**
   * Prohibit instantiating this class.
   */
  private XmlMergeNodeParser() {
  }
}
