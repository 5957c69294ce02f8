// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

import gw.xml.parser2.PLXMLNode;

public class DisplayNameNode extends PLXMLNode {
  public String getType() { return getAttributeValue("type"); }
}
