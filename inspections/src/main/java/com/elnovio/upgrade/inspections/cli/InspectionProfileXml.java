/*
 * Each instance owns one new DOM document and a NodeFactory bound to it. Because create builds a
 * single-use instance, a document is never shared between calls. Every map entry becomes an
 * inspection_tool element whose enabled and enabled_by_default attributes both carry the Boolean
 * as "true" or "false", with level fixed at WARNING.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.util.NodeFactory;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;

import io.vavr.API;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.collection.Seq;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Generates inspection profile based on the list of active inspections.
 * <p>
 * Method {@link #create(Map)} creates new Document with root node being a &lt;component&gt; node.
 */
final class InspectionProfileXml {

    private final Document doc;
    private final NodeFactory factory;

    static Document create(Map<String, Boolean> inspections) {
        return new InspectionProfileXml().build(inspections);
    }

    /**
     * Reads back the elements at the same component/profile/inspection_tool path that build
     * writes, but it accepts any document with that layout.
     */
    static Seq<Element> inspectionTools(Document xml) {
        return List.ofAll(StreamingXmlUtil.elementsByXPath(xml, "/component/profile/inspection_tool"));
    }

    private InspectionProfileXml() {
        this.doc = XmlDomUtil.documentBuilder(false).newDocument();
        this.factory = new NodeFactory(doc);
    }

    private Document build(Map<String, Boolean> inspections) {
        // Tool elements follow the map's iteration order. For example, entry ("Foo", true) becomes
        // class="Foo" enabled="true".
        var nodes = inspections.mapValues(Object::toString).map(it -> inspectionTool(it._1(), it._2()));
        doc.appendChild(inspectionComponent(nodes));
        return doc;
    }

    private Element inspectionTool(String name,
                                   String enabled) {
        return factory.newElement(
                "inspection_tool",
                API.Map("class", name, "enabled", enabled, "level", "WARNING", "enabled_by_default", enabled),
                API.List());
    }

    private Element inspectionComponent(Seq<? extends Node> inspectionTools) {
        // The profile is written with myName "Project Default" and version 1.0, and the tool
        // elements sit under the profile element.
        return factory.newElement(
                "component",
                API.Map("name", "InspectionProjectProfileManager"),
                API.List(
                        factory.newElement("option", API.Map("name", "myName", "value", "Project Default"), API.List()),
                        factory.newElement("profile", API.Map("version", "1.0"), inspectionTools)
                ));
    }

}
