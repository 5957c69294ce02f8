// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.pl.util.xml;

import java.io.IOException;
import java.io.Writer;

public class DOMWriter {
  public static org.w3c.dom.Document create() { return com.elnovio.util.xml.DOMWriter.create(); }
  public static void write(org.w3c.dom.Node node, Writer writer, boolean indent) { com.elnovio.util.xml.DOMWriter.write(node, writer, indent); }
}
