package com.elnovio.upgrade.steps.util;

import io.vavr.Tuple;
import io.vavr.collection.LinkedHashMap;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.util.function.Predicate;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DOM nodes read into vavr values.
 */
public final class FunctionalDomUtils {

    /**
     * The node's attributes by name, in the order the DOM holds them; empty for a node that has
     * none.
     */
    public static Map<String, String> attributes(final Node node) {
        final NamedNodeMap attributes = node.getAttributes();
        Map<String, String> result = LinkedHashMap.empty();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            final Node attribute = attributes.item(i);
            result = result.put(Tuple.of(attribute.getNodeName(), attribute.getNodeValue()));
        }
        return result;
    }

    public static Option<String> getAttribute(final Node node, final String name) {
        return Option.of(node.getAttributes())
                .flatMap(attributes -> Option.of(attributes.getNamedItem(name)))
                .map(Node::getNodeValue);
    }

    public static List<Node> children(final Node node) {
        return children(node, Node.class);
    }

    /**
     * The direct children of the given type.
     */
    public static <T extends Node> List<T> children(final Node node, final Class<T> type) {
        List<T> children = List.empty();
        for (Node child = node.getLastChild(); child != null; child = child.getPreviousSibling()) {
            if (type.isInstance(child)) {
                children = children.prepend(type.cast(child));
            }
        }
        return children;
    }

    /**
     * All nodes below the node, in document order; the node itself is not among them.
     */
    public static List<Node> descendantsOf(final Node node) {
        return children(node).flatMap(child -> descendantsOf(child).prepend(child));
    }

    public static Predicate<Node> havingName(final String name) {
        return node -> name.equals(node.getNodeName());
    }

    private FunctionalDomUtils() {
    }
}
