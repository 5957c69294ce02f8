// Stand-in for the host platform (not available to this project): the PCF schema as the server's PCF
// file parser knows it: the node class of each element (LocationEntryPoint, LocationGroup, the PCF
// root, any other element a widget) and, on the node classes, the declarations of the attributes
// whose values are Gosu: expressions (subtype "expression"), type names ("typeRef") and location
// references ("locationRef").
package com.elnovio.pl.system.server.sources;

import com.elnovio.pl.web.schema.current.LocationEntryPointNode;
import com.elnovio.pl.web.schema.current.LocationGroupNode;
import com.elnovio.pl.web.schema.current.PCFNode;

import gw.xml.XMLNodeFactory;
import gw.xml.parser2.XMLAttributeDeclaration;

public final class PCFSchema {
  private PCFSchema() {
  }

  /** The node factory of the PCF file parser: one node class per kind of element. */
  public static XMLNodeFactory<PCFNode> nodeFactory() {
    return (qname, parent, attributes) -> {
      switch (qname.getLocalPart()) {
        case "PCF": return new PCFNode();
        case "LocationEntryPoint": return new LocationEntryPointNode();
        case "LocationGroup": return new LocationGroupNode();
        default: return new WidgetNode();
      }
    };
  }

  /** A page, panel or widget element, with its Gosu-valued attributes. */
  public static class WidgetNode extends PCFNode {
    public static final XMLAttributeDeclaration<String> ACTION = declare("action", "expression");
    public static final XMLAttributeDeclaration<String> AVAILABLE = declare("available", "expression");
    public static final XMLAttributeDeclaration<String> EDITABLE = declare("editable", "expression");
    public static final XMLAttributeDeclaration<String> LABEL = declare("label", "expression");
    public static final XMLAttributeDeclaration<String> REQUIRED = declare("required", "expression");
    public static final XMLAttributeDeclaration<String> VALUE = declare("value", "expression");
    public static final XMLAttributeDeclaration<String> VISIBLE = declare("visible", "expression");
    public static final XMLAttributeDeclaration<String> TYPE = declare("type", "typeRef");
    public static final XMLAttributeDeclaration<String> DEF = declare("def", "locationRef");
  }

  private static XMLAttributeDeclaration<String> declare(String name, String subType) {
    return new XMLAttributeDeclaration<String>() {
      public String getAttributeName() {
        return name;
      }

      public String getSubType() {
        return subType;
      }
    };
  }
}
