// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.util.xml;

import java.io.IOException;
import java.io.Writer;

public class DOMWriter {
  public static org.w3c.dom.Document create() { try { return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(); } catch (javax.xml.parsers.ParserConfigurationException e) { throw new IllegalStateException(e); } }
  public static void write(org.w3c.dom.Node node, Writer writer, boolean indent) { try { javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer(); t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, indent ? "yes" : "no"); t.transform(new javax.xml.transform.dom.DOMSource(node), new javax.xml.transform.stream.StreamResult(writer)); } catch (javax.xml.transform.TransformerException e) { throw new IllegalStateException(e); } }
}
