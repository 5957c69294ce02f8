package com.elnovio.upgrade.agent.xml;

import gw.xml.parser2.PLXMLNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps nodes of one parsed tree to the matching nodes of another parsed tree of the same document.
 * Nodes are matched by reference, so structurally equal nodes in different places keep separate
 * entries.
 */
public class XmlMapping {

  private final Map<IdentityKey, PLXMLNode> _mapping = new HashMap<IdentityKey, PLXMLNode>();

  /**
   * Maps every node of the {@code root} tree to the node at the same position in the {@code realRoot} tree.
   * Commented nodes are skipped in both trees.
   *
   * @param realRoot raw root node
   * @param root root node whose nodes are used as keys
   */
  public XmlMapping(PLXMLNode realRoot, PLXMLNode root) {
    // The whole tree is mapped once, here. Nodes added later, and commented nodes, have no entry.
    buildMapping(realRoot, root);
  }

  /**
   * Returns source XML AST node for PLXML.
   */
  public PLXMLNode get(PLXMLNode node) {
    // Any node absent from the mapping fails here with its text in the message; use getNullable
    // where absence is expected.
    PLXMLNode mapped = getNullable(node);
    if (mapped == null) {
      throw new IllegalStateException(String.format("No mapping for PLXML Node found:\n%s", node.asUTFString()));
    }
    return mapped;
  }

  /**
   * Returns source XML AST node for PLXML or null.
   */
  public PLXMLNode getNullable(PLXMLNode node) {
    return _mapping.get(new IdentityKey(node));
  }

  private void buildMapping(PLXMLNode realRoot, PLXMLNode root) {
    // The root is mapped even when it is commented, since only children go through nextNode.
    _mapping.put(new IdentityKey(root), realRoot);
    Iterator<PLXMLNode> it = root.getChildren().iterator();
    Iterator<PLXMLNode> realIt = realRoot.getChildren().iterator();
    PLXMLNode realNode;
    // Uncommented children are walked pairwise by position, and recursion maps each pair's
    // subtrees.
    while ((realNode = nextNode(realIt)) != null) {
      PLXMLNode node = nextNode(it);
      if (node != null) {
        buildMapping(realNode, node);
      } else {
        throw new IllegalStateException("PLXML trees mismatch");
      }
    }
    // Reaching here with either iterator still yielding an uncommented node means the two child
    // lists differ in shape.
    if (nextNode(it) == null && nextNode(realIt) == null) {
      return;
    }
    throw new IllegalStateException("PLXML trees mismatch");
  }

  private PLXMLNode nextNode(Iterator<PLXMLNode> it) {
    while (it.hasNext()) {
      PLXMLNode node = it.next();
      if (!node.isCommented()) {
        return node;
      }
    }
    return null;
  }

  /**
   * Wraps a key so HashMap compares by reference instead of PLXMLNode.equals. equals and hashCode
   * both use identity, so they stay consistent.
   */
  private static class IdentityKey {
    private final Object _object;

    private IdentityKey(Object object) {
      _object = object;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      IdentityKey that = (IdentityKey) o;

      if (_object != that._object) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(_object);
    }
  }

}
