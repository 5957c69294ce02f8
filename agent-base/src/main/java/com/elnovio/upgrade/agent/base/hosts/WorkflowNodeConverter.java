/*
 * Records each old convertible node against the PLXML node it was built from while converting, so
 * findPLXMLNode can later map a workflow object back to its PLXML node. The map is static and
 * shared by all converter instances, and the shown code only adds to it, so entries persist across
 * conversions.
 */
package com.elnovio.upgrade.agent.base.hosts;

import gw.xml.parser2.NewNodeToOldNodeConverter;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLNodeConvertible;
import gw.xml.parser2.XMLNodeConvertibleFactory;

import java.util.HashMap;
import java.util.Map;

public class WorkflowNodeConverter extends NewNodeToOldNodeConverter {
  private static final Map<IdentityKey, PLXMLNode> MAPPING = new HashMap<IdentityKey, PLXMLNode>();

  public WorkflowNodeConverter(XMLNodeConvertibleFactory factory) {
    super(factory);
  }

  @Override
  protected void initNode(PLXMLNode newNode, XMLNodeConvertible oldNode) {
    // Keyed by identity, so two distinct but equal old nodes keep separate entries.
    MAPPING.put(new IdentityKey(oldNode), newNode);
    super.initNode(newNode, oldNode);
  }

  public static PLXMLNode findPLXMLNode(XMLNodeConvertible node) {
    PLXMLNode result = MAPPING.get(new IdentityKey(node));
    if (result == null) {
      // Thrown for any object that no converter instance has initialised.
      throw new IllegalStateException(String.format("Node '%s' not mapped to PLXML node!", node));
    }
    return result;
  }

  // Map key that compares the wrapped object by reference
  private static class IdentityKey {
    private final Object _ref;

    private IdentityKey(Object ref) {
      _ref = ref;
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof IdentityKey)) return false;

      IdentityKey identityKey = (IdentityKey) o;

      return _ref == identityKey._ref;
    }

    public int hashCode() {
      // Uses the object's own hashCode, which agrees with the reference test in equals because a
      // single reference always yields the same hash; a null reference hashes to 0.
      return (_ref != null ? _ref.hashCode() : 0);
    }
  }
}
