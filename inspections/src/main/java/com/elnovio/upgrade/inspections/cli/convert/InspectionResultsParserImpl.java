/*
 * Lists the result directory without recursing and treats each regular .xml file as the output of
 * one inspection, named after the file's base name. Every /problems/problem/file entry is
 * shortened and paired with that name, and identical pairs are counted. Each resulting aggregate
 * is therefore one file, one inspection, and the number of problems found there.
 */
package com.elnovio.upgrade.inspections.cli.convert;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;

import io.vavr.API;
import io.vavr.Tuple2;

import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.Node;

public class InspectionResultsParserImpl implements InspectionResultsParser {

    /**
     * In this glob, ** crosses directory boundaries, so any path ending in .xml matches.
     */
    private final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:**.xml");

    @Override
    public Set<InspectionResultAggregate> parseAll(Path resultDir) {
        // Try-with-resources closes the directory stream. An IOException from listing is rethrown
        // by get().
        try (Stream<Path> files = API.Try(() -> Files.list(resultDir)).get()) {
            // Grouping relies on Tuple2 equality. For example, two problems that Unused reports in
            // src/A.java collapse into one aggregate with count 2.
            return files.filter(this::isInspectionFile)
                        .flatMap(this::parseInspectionResults)
                        .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                        .entrySet()
                        .stream()
                        .map(entry -> new InspectionResultAggregate(entry.getKey()._1, entry.getKey()._2, entry.getValue()))
                        .collect(Collectors.toSet());
        }
    }

    private boolean isInspectionFile(Path path) {
        return Files.isRegularFile(path) && pathMatcher.matches(path);
    }

    private Stream<Tuple2<String, String>> parseInspectionResults(Path inspectionPath) {
        String inspectionName = FilenameUtils.removeExtension(inspectionPath.getFileName().toString());
        return StreamingXmlUtil.elementsByXPath(XmlDomUtil.toXmlDocument(inspectionPath), "/problems/problem/file")
                .map(Node::getTextContent)
                .map(e -> e.replace("file://$PROJECT_DIR$/", ""))
                .map(e -> e.replace("modules/configuration/", ""))
                .map(e -> API.Tuple(e, inspectionName));
    }

}
