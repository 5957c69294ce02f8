/*
 * Serves as the profile supplier for gwb runs, turning a gwb directory into a newly written
 * inspection profile file. It collects every inspection name declared by plugin XMLs in the jars
 * under studio and maps each name to its declaring plugin document. The configured strategy then
 * picks the names to enable, and a profile listing all found inspections with true or false flags
 * is written. One strategy enables exactly the requested names and fails on unknown ones; the
 * other enables those whose plugin id contains elnovio.upgrade.inspections.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.util.XmlNodeWriter;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;
import io.vavr.CheckedFunction1;
import io.vavr.collection.Map;
import io.vavr.collection.Set;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Function;

import org.w3c.dom.Document;

final class ProfileGenerator implements CheckedFunction1<Path, Path> {

    private final Function<Map<String, Document>, Set<String>> enabled;

    static ProfileGenerator enableByName(Set<String> enabled) {
        return new ProfileGenerator(all -> enabledByName(all.keySet(), enabled));
    }

    static ProfileGenerator upgradeOnly() {
        return new ProfileGenerator(all -> all.filterValues(ProfileGenerator::isUpgradePlugin).keySet());
    }

    private ProfileGenerator(Function<Map<String, Document>, Set<String>> enabled) {
        this.enabled = enabled;
    }

    @Override
    public Path apply(Path gwbDir) {
        // Collecting into a map keyed by name means a name declared by two plugins keeps only one
        // document.
        var inspections = PluginXml.findPluginXmlDocuments(gwbDir.resolve("studio"))
                .flatMap(ProfileGenerator::inspections)
                .toMap(Function.identity());

        var enabledSet = this.enabled.apply(inspections);
        // Every found inspection gets a flag, so disabled ones are written explicitly as false
        // rather than omitted.
        var inspectionFlags = inspections.map((k, v) -> API.Tuple(k, enabledSet.contains(k)));

        var profileXml = XmlNodeWriter.formatDocument(InspectionProfileXml.create(inspectionFlags));

        // The temp file is not deleted here, because its path is returned for the gwb inspect run;
        // it goes when the tool exits.
        return API.Try(() -> Files.createTempFile("inspections", ".xml"))
                .peek(f -> f.toFile().deleteOnExit())
                .map(f -> UpgradeCoreFileUtil.write(f, profileXml))
                .get();
    }

    private static Map<String, Document> inspections(Document doc) {
        return PluginXml.Inspections.names(doc).toMap(Function.identity(), k -> doc);
    }

    /**
     * For example, with all = {A, B} and enabled = {B, C}, the difference is {C} and the exception
     * names "C". With enabled = {B}, the result is {B}.
     */
    private static Set<String> enabledByName(Set<String> all, Set<String> enabled) {
        var diff = enabled.diff(all);
        if (!diff.isEmpty()) {
            throw new DisplayableException("cmdline.inspections.notFound", diff.mkString(", "));
        }
        return all.retainAll(enabled);
    }

    private static boolean isUpgradePlugin(Document doc) {
        // This is a substring check on the text of the id element.
        return XmlDomUtil.xpathToString(doc, "/idea-plugin/id").contains("elnovio.upgrade.inspections");
    }
}
