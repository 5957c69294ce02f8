/*
 * Static DOM edits on a whole document. Each method selects elements by XPath through
 * StreamingXmlUtil.elementsByXPath and applies the same change to every match, or to none when
 * nothing matches. Values for new attributes and child elements come from a second XPath evaluated
 * relative to each matched element, so each match can get its own value.
 */
package com.elnovio.upgrade.steps.util;

import com.elnovio.upgrade.common.util.XmlDomUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlDocumentTransformer {

    public static void setAttribute(final Document document, final String path, final String name, final String replacementXPath) {
        StreamingXmlUtil.elementsByXPath(document, path)
                .forEach(element -> element.setAttribute(name, XmlDomUtil.xpathToString(element, replacementXPath)));
    }

    public static void renameElement(final Document document, final String xpath, final String newName) {
        StreamingXmlUtil.elementsByXPath(document, xpath)
                .forEach(element -> document.renameNode(element, element.getNamespaceURI(), newName));
    }

    public static void removeAttribute(final Document document, final String xpath, final String name) {
        StreamingXmlUtil.elementsByXPath(document, xpath)
                .forEach(element -> element.removeAttribute(name));
    }

    public static void removeElement(final Document document, final String xpath) {
        StreamingXmlUtil.elementsByXPath(document, xpath)
                .forEach(StreamingXmlUtil::deleteNodeWithComments);
    }

    public static void moveElementBefore(final Document document, final String sourceXpath, final String relativePath) {
        StreamingXmlUtil.elementsByXPath(document, sourceXpath)
                .forEach(element -> moveElementBefore(element, relativePath));
    }

    public static void insertChildElement(final Document document, final String xpath, final String replacementXPath) {
        StreamingXmlUtil.elementsByXPath(document, xpath)
                .forEach(parent -> createChildElement(document, parent, XmlDomUtil.xpathToString(parent, replacementXPath)));
    }

    private static void createChildElement(final Document document, final Element parent, final String nodeText) {
        final Element element = XmlDomUtil.readDocument(nodeText, false).getDocumentElement();

        // importNode deep-copies the parsed element into this document, because a node owned by
        // another Document cannot be appended here. The copy goes after any existing children.
        parent.appendChild(document.importNode(element, true));
    }

    private static void moveElementBefore(final Node element, final String relativePath) {
        StreamingXmlUtil.findElement(element, relativePath)
                .ifPresent(referenceElement -> referenceElement.getParentNode().insertBefore(element, referenceElement));
    }
}
