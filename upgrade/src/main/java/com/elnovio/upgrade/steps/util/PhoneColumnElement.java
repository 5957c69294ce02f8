/*
 * Selects phone-typed column and column-override elements from an entity document, keeping those
 * that do not yet carry both country-code and extension columnParams. columnParamNames is also
 * public for other callers.
 */
package com.elnovio.upgrade.steps.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Provides access to <column> and <column-override> XML elements containing type="phone".
 */
public final class PhoneColumnElement {
    private PhoneColumnElement() {
    }

    public static List<Element> findAll(Document doc) {
        // The *: prefix matches these element names in any namespace, and the union gathers both
        // element kinds in one query.
        return StreamingXmlUtil.elementsByXPath(doc, "(//*:column[@type='phone'] | //*:column-override[@type='phone'])")
                .filter(PhoneColumnElement::isApplicable)
                .collect(Collectors.toList());
    }

    private static boolean isApplicable(Element column) {
        Set<String> names = columnParamNames(column);

        // A column is dropped only when both params are present, e.g. a column with just
        // extensionProperty is still returned.
        return !names.contains("phonecountrycodeProperty") || !names.contains("extensionProperty");
    }

    public static Set<String> columnParamNames(Element column) {
        return StreamingXmlUtil.elementsByTagName(column, "columnParam")
                .map(node -> node.getAttribute("name"))
                .collect(Collectors.toSet());
    }
}
