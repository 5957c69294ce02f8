/*
 * Walks a directory for .jar files, opens each one as an archive, and parses every .xml file under
 * its META-INF. Only documents whose root tag is idea-plugin are kept. The nested Inspections
 * class pulls names from those documents: each globalInspection or localInspection element yields
 * its shortName, or, when that is blank, a name derived from its implementationClass.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.util.PathUtils;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;
import io.vavr.collection.List;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

import java.nio.file.Path;
import java.util.function.Predicate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class PluginXml {

    static Seq<Document> findPluginXmlDocuments(Path path) {
        // Non-plugin XML found in META-INF is dropped only after parsing, by checking the root
        // tag.
        return UpgradeCoreFileUtil.walk(path, PathUtils.hasExtension("jar")).flatMap(PluginXml::parseMetaInfXmls).filter(PluginXml::isIdeaPluginXml);
    }

    private static boolean isIdeaPluginXml(Document doc) {
        return doc.getDocumentElement().getTagName().equals("idea-plugin");
    }

    private static Seq<Document> parseMetaInfXmls(Path jar) {
        // Files are read and parsed inside the withOpenArchive callback, so the document list is
        // built while the archive is open.
        return UpgradeCoreFileUtil.withOpenArchive(jar, root -> UpgradeCoreFileUtil.walk(root.resolve("META-INF"), PathUtils.hasExtension("xml"))
                .flatMap(path -> XmlDomUtil.toXmlDocument(path, false)));
    }

    private PluginXml() {
        // Not instantiable
    }

    static final class Inspections {

        static Seq<String> names(Seq<Document> plugins) {
            // Names from all plugins are concatenated with duplicates kept.
            return plugins.flatMap(Inspections::names);
        }

        static Seq<String> names(Document doc) {
            return StreamingXmlUtil.elementsByXPath(doc,
                            "//(globalInspection|localInspection)")
                    .map(Inspections::name)
                    .collect(List.collector());
        }

        private static String name(Element element) {
            // A DOM getAttribute gives an empty string for a missing attribute, so the blank
            // filter covers both a missing and a blank shortName. The fallback is evaluated
            // eagerly, even when shortName is present.
            return Option.of(element.getAttribute("shortName"))
                    .filter(Predicate.not(String::isBlank))
                    .getOrElse(name(element.getAttribute("implementationClass")));
        }

        private static String name(String className) {
            // Takes the last dot-separated segment and removes every occurrence of "Inspection".
            // For example, "a.b.UnusedImportInspection" gives "UnusedImport".
            return API.List(className.split("\\."))
                    .last()
                    .replace("Inspection", "");
        }

        private Inspections() {
            // Not instantiable
        }
    }
}
