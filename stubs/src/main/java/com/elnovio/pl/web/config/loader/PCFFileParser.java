// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.web.config.loader;

import com.elnovio.pl.web.schema.current.PCFNode;
import gw.xml.XMLNodeFactory;

public class PCFFileParser {
  private static XMLNodeFactory<PCFNode> _xmlNodeFactory = (qname, parent, attributes) -> new PCFNode();
  public static void setXmlNodeFactory(XMLNodeFactory<PCFNode> factory) { _xmlNodeFactory = factory; }
  public static XMLNodeFactory<PCFNode> getXmlNodeFactory() { return _xmlNodeFactory; }
}
