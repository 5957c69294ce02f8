package com.elnovio.upgrade.steps.util;

import io.vavr.collection.LinkedHashMap;
import io.vavr.collection.List;
import io.vavr.collection.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds elements owned by one document.
 */
public class NodeFactory {

    private final Document document;

    public NodeFactory(final Document document) {
        this.document = document;
    }

    public Element newElement(final String name, final Map<String, String> attributes) {
        return newElement(name, attributes, List.empty());
    }

    public Element newElement(final String name, final Iterable<? extends Node> children) {
        return newElement(name, LinkedHashMap.empty(), children);
    }

    /**
     * The children are appended in order; a child that is already in the document is moved, one
     * from another document is copied in.
     */
    public Element newElement(final String name, final Map<String, String> attributes, final Iterable<? extends Node> children) {
        final Element element = document.createElement(name);
        attributes.forEach(element::setAttribute);
        for (final Node child : children) {
            element.appendChild(child.getOwnerDocument() == document ? child : document.importNode(child, true));
        }
        return element;
    }
}
