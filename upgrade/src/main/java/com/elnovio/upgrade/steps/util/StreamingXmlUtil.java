package com.elnovio.upgrade.steps.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmItem;
import net.sf.saxon.s9api.XdmNode;

import org.w3c.dom.Comment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * DOM nodes as Java streams. XPath expressions are XPath 2.0 (for example {@code //*:name} or
 * {@code //(a|b)}) and are evaluated by Saxon over the DOM itself, so the nodes found are the
 * document's own nodes. Every stream is a snapshot taken when it is made, so callers may change the
 * document while they walk it.
 */
public final class StreamingXmlUtil {

    private static final Processor PROCESSOR = new Processor(false);

    /**
     * The elements that the XPath selects from the root, in document order.
     */
    public static Stream<Element> elementsByXPath(final Node root, final String xpath) {
        return nodesStream(root, xpath, Element.class);
    }

    /**
     * The nodes of the given type that the XPath selects from the root; others are left out.
     */
    public static <T extends Node> Stream<T> nodesStream(final Node root, final String xpath, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        try {
            final XPathSelector selector = PROCESSOR.newXPathCompiler().compile(xpath).load();
            // A fresh wrapper for each call: the document may have changed since the last one.
            selector.setContextItem(PROCESSOR.newDocumentBuilder().wrap(root));
            for (final XdmItem item : selector.evaluate()) {
                if (item instanceof XdmNode) {
                    final Object node = ((XdmNode) item).getExternalNode();
                    if (type.isInstance(node)) {
                        found.add(type.cast(node));
                    }
                }
            }
        } catch (SaxonApiException e) {
            throw new IllegalArgumentException(xpath, e);
        }
        return found.stream();
    }

    /**
     * The first element that the XPath selects from the node.
     */
    public static Optional<Element> findElement(final Node node, final String xpath) {
        return elementsByXPath(node, xpath).findFirst();
    }

    /**
     * The descendant elements of the given tag name, in document order.
     */
    public static Stream<Element> elementsByTagName(final Node root, final String tagName) {
        final List<Element> found = new ArrayList<>();
        collectElements(root, tagName, found);
        return found.stream();
    }

    private static void collectElements(final Node node, final String tagName, final List<Element> found) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                if (tagName.equals(child.getNodeName())) {
                    found.add((Element) child);
                }
                collectElements(child, tagName, found);
            }
        }
    }

    public static Stream<Node> childrenOf(final Node node) {
        return childrenOf(node, Node.class);
    }

    /**
     * The direct children of the given type; none for an absent (null) node.
     */
    public static <T extends Node> Stream<T> childrenOf(final Node node, final Class<T> type) {
        return node == null ? Stream.empty() : FunctionalDomUtils.children(node, type).toJavaStream();
    }

    /**
     * The parent, its parent and so on up to the document, nearest first; the node itself is not
     * among them.
     */
    public static Stream<Node> ancestorsOf(final Node node) {
        return Stream.iterate(node.getParentNode(), parent -> parent != null, Node::getParentNode);
    }

    /**
     * Removes the node together with the comments right before it, which are taken to describe it,
     * and the whitespace between them and after the node.
     */
    public static void deleteNodeWithComments(final Node node) {
        final Node parent = node.getParentNode();
        if (parent == null) {
            return;
        }
        final List<Node> remove = new ArrayList<>();
        Node previous = node.getPreviousSibling();
        while (previous instanceof Comment || isBlank(previous)) {
            remove.add(previous);
            previous = previous.getPreviousSibling();
        }
        // The whitespace before the first of these comments stays: it indents what follows.
        while (!remove.isEmpty() && isBlank(remove.get(remove.size() - 1))) {
            remove.remove(remove.size() - 1);
        }
        if (isBlank(node.getNextSibling())) {
            remove.add(node.getNextSibling());
        }
        remove.add(node);
        remove.forEach(parent::removeChild);
    }

    private static boolean isBlank(final Node node) {
        return node instanceof Text && !(node instanceof org.w3c.dom.CDATASection) && node.getNodeValue().trim().isEmpty();
    }

    public static void removeAttributeIfPresent(final Element element, final String name) {
        if (element.hasAttribute(name)) {
            element.removeAttribute(name);
        }
    }

    /**
     * Hands the attribute's value to the action, when the element has that attribute.
     */
    public static void executeIfAttributePresent(final Element element, final String name, final Consumer<String> action) {
        if (element.hasAttribute(name)) {
            action.accept(element.getAttribute(name));
        }
    }

    private StreamingXmlUtil() {
    }
}
