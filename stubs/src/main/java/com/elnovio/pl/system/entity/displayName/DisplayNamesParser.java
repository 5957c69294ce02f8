// Stand-in for the host platform (not available to this project): reads display name files.
package com.elnovio.pl.system.entity.displayName;

import java.io.InputStream;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

public class DisplayNamesParser {
  /** Reads an entity's display names file: an Entity element holding DisplayName elements. */
  public static EntityNode parseEntity(InputStream in) {
    return (EntityNode) new PLXMLParser<PLXMLNode>((qname, parent, attributes) ->
        "Entity".equalsIgnoreCase(qname.getLocalPart()) ? new EntityNode()
            : "DisplayName".equalsIgnoreCase(qname.getLocalPart()) ? new DisplayNameNode() : new PLXMLNode(qname))
        .parseInputStream(in, null);
  }
}
