/*
 * Binds an XPath expression to a DOM root and evaluates it afresh on every nodes call, so results
 * reflect the document's current state. remove and insert do not edit anything immediately. They
 * return Runnables that evaluate the path and apply the edit when run.
 */
package com.elnovio.upgrade.steps.util;

import io.vavr.collection.List;
import io.vavr.control.Option;

import org.w3c.dom.Node;

public final class XPath {
    private final String path;

    private final Node root;

    private XPath(final Node root, final String path) {
        this.path = path;
        this.root = root;
    }

    public static XPath xpath(final Node node) {
        // "." selects the given node itself.
        return xpath(node, ".");
    }

    public static XPath xpath(final Node root, final String path) {
        return new XPath(root, path);
    }

    public List<Node> nodes() {
        return StreamingXmlUtil.nodesStream(root, path, Node.class).collect(List.collector());
    }

    public Runnable remove() {
        // Matched nodes without a parent, such as a detached node, are skipped.
        return () -> nodes().filter(head -> head.getParentNode() != null)
                .forEach(node -> node.getParentNode().removeChild(node));
    }

    public Runnable insert(final Node node) {
        return () -> {
            // The node goes before the first match only. No match, or a first match with no
            // parent, throws IllegalStateException.
            final Node before = nodes().headOption()
                    .getOrElseThrow(() -> new IllegalStateException(String.format("Could not insert node '%s' before empty xpath '%s'", node.getNodeName(), path)));

            Option.of(before.getParentNode())
                    .map(parent -> parent.insertBefore(node, before))
                    .getOrElseThrow(() -> new IllegalStateException(String.format("Could not insert node '%s' before removed node '%s'", node.getNodeName(), before.getNodeName())));

        };
    }
}
