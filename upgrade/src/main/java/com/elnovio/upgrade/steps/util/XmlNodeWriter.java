/*
 * Serializes a DOM tree to text by recursion. formatDocument and formatElement set up the outer
 * indentation, write dispatches on the node kind, and writeElement chooses per element between
 * laid-out and verbatim output by asking holdsText. isBlank decides which whitespace-only text is
 * dropped, and escape adapts to attribute or text context. The class keeps no state beyond two
 * constants.
 */
package com.elnovio.upgrade.steps.util;

import java.util.Optional;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * Writes DOM nodes as indented XML text: one element or comment a line, two spaces a level. The
 * whitespace between elements is replaced by that indentation; an element that holds text besides
 * whitespace is written as it is, so mixed content and text values keep their exact form.
 */
public final class XmlNodeWriter {

    private static final String INDENT = "  ";
    private static final String NEW_LINE = "\n";

    /**
     * The whole document with an XML declaration (naming the encoding when the document declared
     * one), ending with a line break.
     */
    public static String formatDocument(final Document document) {
        final StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\"");
        // getXmlEncoding is null when the parsed declaration named no encoding, so the attribute
        // is then left out instead of being written as null.
        Optional.ofNullable(document.getXmlEncoding()).ifPresent(encoding -> out.append(" encoding=\"").append(encoding).append('"'));
        out.append("?>").append(NEW_LINE);
        for (Node child = document.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Whitespace at the top level is dropped, so each remaining child (doctype, comments,
            // root) ends up on its own line.
            if (!isBlank(child)) {
                write(child, 0, out);
                out.append(NEW_LINE);
            }
        }
        return out.toString();
    }

    /**
     * The element indented by the given level, each of its lines too. When it is the last one
     * written, a line break and the parent's indentation follow it.
     */
    public static String formatElement(final Element element, final boolean last, final int indent) {
        final StringBuilder out = new StringBuilder();
        // The first line is indented here because write only indents the lines after a start tag.
        indent(out, indent);
        write(element, indent, out);
        if (last) {
            // For example, indent 2 ends with a break and two spaces, ready for the parent's
            // closing tag; at indent 0 the level is -1 and nothing is added.
            out.append(NEW_LINE);
            indent(out, indent - 1);
        }
        return out.toString();
    }

    private static void write(final Node node, final int level, final StringBuilder out) {
        if (node instanceof Element) {
            writeElement((Element) node, level, out);
        } else if (node instanceof CDATASection) {
            out.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
        } else if (node instanceof Text) {
            out.append(escape(node.getNodeValue(), false));
        } else if (node instanceof Comment) {
            // Comment text is written as stored, without escaping.
            out.append("<!--").append(node.getNodeValue()).append("-->");
        } else if (node instanceof ProcessingInstruction) {
            final ProcessingInstruction pi = (ProcessingInstruction) node;
            // Empty data gives no trailing space, e.g. <?target?>.
            out.append("<?").append(pi.getTarget()).append(pi.getData().isEmpty() ? "" : " " + pi.getData()).append("?>");
        } else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
            // An entity reference is written back as the reference, e.g. &nbsp; for a node named
            // nbsp, not as its expanded children.
            out.append('&').append(node.getNodeName()).append(';');
        } else if (node instanceof DocumentType) {
            final DocumentType type = (DocumentType) node;
            out.append("<!DOCTYPE ").append(type.getName());
            // With a public id, both ids follow PUBLIC; a system id alone gives SYSTEM.
            if (type.getPublicId() != null) {
                out.append(" PUBLIC \"").append(type.getPublicId()).append("\" \"").append(type.getSystemId()).append('"');
            } else if (type.getSystemId() != null) {
                out.append(" SYSTEM \"").append(type.getSystemId()).append('"');
            }
            if (type.getInternalSubset() != null) {
                out.append(" [").append(type.getInternalSubset()).append(']');
            }
            out.append('>');
        }
    }

    private static void writeElement(final Element element, final int level, final StringBuilder out) {
        out.append('<').append(element.getNodeName());
        final NamedNodeMap attributes = element.getAttributes();
        // Attributes come in the order the NamedNodeMap holds them, which DOM does not tie to
        // source order.
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attribute = attributes.item(i);
            out.append(' ').append(attribute.getNodeName()).append("=\"").append(escape(attribute.getNodeValue(), true)).append('"');
        }
        // Only an element with no child nodes at all becomes <x/>. One holding only whitespace
        // goes to the else branch, writes no child and keeps empty true, so it ends as <x></x>.
        if (!element.hasChildNodes()) {
            out.append("/>");
            return;
        }
        out.append('>');
        // Mixed content: the children are written back to back, with no added breaks or indents,
        // so the text keeps its exact form.
        if (holdsText(element)) {
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                write(child, level + 1, out);
            }
        } else {
            // empty records whether any child was written; only then does the closing tag go on
            // its own line at the element's level.
            boolean empty = true;
            for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (!isBlank(child)) {
                    out.append(NEW_LINE);
                    indent(out, level + 1);
                    write(child, level + 1, out);
                    empty = false;
                }
            }
            if (!empty) {
                out.append(NEW_LINE);
                indent(out, level);
            }
        }
        out.append("</").append(element.getNodeName()).append('>');
    }

    private static boolean holdsText(final Element element) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Entity references count as text. So does CDATA, which is never blank, so even a
            // whitespace-only CDATA child makes the element be written verbatim.
            if ((child instanceof Text || child.getNodeType() == Node.ENTITY_REFERENCE_NODE) && !isBlank(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBlank(final Node node) {
        return node instanceof Text && !(node instanceof CDATASection) && node.getNodeValue().trim().isEmpty();
    }

    private static void indent(final StringBuilder out, final int level) {
        // A level of zero or less writes nothing.
        for (int i = 0; i < level; i++) {
            out.append(INDENT);
        }
    }

    private static String escape(final String text, final boolean attribute) {
        final StringBuilder out = new StringBuilder(text.length());
        for (final char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                // '>' stays literal in attribute values, which XML allows; in text it becomes
                // &gt;.
                case '>': out.append(attribute ? ">" : "&gt;"); break;
                case '"': out.append(attribute ? "&quot;" : "\""); break;
                // Line breaks and tabs in attributes become character references, because a parser
                // normalizes literal ones in attribute values to spaces; in text they stay
                // literal.
                case '\n': out.append(attribute ? "&#10;" : "\n"); break;
                // A carriage return becomes &#13; in both contexts, because a parser reading a
                // literal one turns it (or CR LF) into a line feed.
                case '\r': out.append(attribute ? "&#13;" : "&#13;"); break;
                case '\t': out.append(attribute ? "&#9;" : "\t"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private XmlNodeWriter() {
    }
}
