// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pl.system.entity.displayName;

import java.util.List;
import gw.xml.parser2.PLXMLNode;

public class EntityNode extends PLXMLNode {
  public List<DisplayNameNode> getDisplayNames() { List<DisplayNameNode> result = new java.util.ArrayList<DisplayNameNode>(); for (PLXMLNode child : getChildren()) { if (child instanceof DisplayNameNode) result.add((DisplayNameNode) child); } return result; }
  public String getName() { return getAttributeValue("name"); }
}
