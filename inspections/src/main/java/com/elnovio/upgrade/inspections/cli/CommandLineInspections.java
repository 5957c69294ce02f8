/*
 * Runs code inspections over a source tree, collects the results and writes them out as one CSV
 * report. execute keeps a fixed order: it clears the results directory, runs the inspections
 * through GwbRunner, parses whatever that directory then holds into aggregates, and writes the
 * serialized report back into the same directory. inspect picks one of three modes: a given
 * profile file, a list of named inspections, or the default upgrade profile.
 */
package com.elnovio.upgrade.inspections.cli;

import com.elnovio.upgrade.cmdline.CmdlineResourceBundle;
import com.elnovio.upgrade.cmdline.CommandLineExitStatus;
import com.elnovio.upgrade.cmdline.CommandLineToolBase;
import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.inspections.cli.convert.InspectionAggregatesSerializer;
import com.elnovio.upgrade.inspections.cli.convert.InspectionResultAggregate;
import com.elnovio.upgrade.inspections.cli.convert.InspectionResultsParser;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

public class CommandLineInspections extends CommandLineToolBase<CommandLineInspectionsArguments> {
    private final InspectionResultsParser resultsParser;
    private final InspectionAggregatesSerializer resultsSerializer;
    private final GwbRunner gwbRunner;

    @Inject
    public CommandLineInspections(CmdlineResourceBundle bundle,
                                  CommandLineInspectionsArguments arguments,
                                  InspectionResultsParser resultsParser,
                                  InspectionAggregatesSerializer resultsSerializer,
                                  GwbRunner gwbRunner) {
        super(bundle, arguments);
        this.resultsParser = resultsParser;
        this.resultsSerializer = resultsSerializer;
        this.gwbRunner = gwbRunner;
    }

    @Override
    protected Optional<CommandLineExitStatus> execute(CommandLineInspectionsArguments arguments) {
        Path sourcePath = arguments.sourcePath();
        // The report is written inside this directory too, so the deletion below also removes the
        // report from the previous run.
        Path resultsDir = sourcePath.resolve("inspectionResults");

        // This must run before inspect so the parser at the next step only reads results produced
        // by this run.
        deleteOldResults(resultsDir);
        inspect(arguments);

        Set<InspectionResultAggregate> resultAggregates = resultsParser.parseAll(resultsDir);
        String content = resultsSerializer.serialize(resultAggregates);
        UpgradeCoreFileUtil.write(resultsDir.resolve("inspectionReport.csv"), content);
        // OK is the only status returned here; any failure in the steps above leaves this method
        // as an exception instead.
        return Optional.of(CommandLineExitStatus.OK);
    }

    private void inspect(CommandLineInspectionsArguments arguments) {
        Path sourcePath = arguments.sourcePath();
        // A profile path takes priority over named inspections, though args4j already rejects -i
        // together with -p.
        if (arguments.getProfilePath() != null) {
            gwbRunner.inspectProfile(sourcePath, arguments.getProfilePath());
        } else if (arguments.inspections.length > 0) {
            logger.info(bundle.message("cmdline.inspections.namedInspections",
                    API.List(arguments.inspections).mkString(", ")));
            // The logged list keeps duplicates in the order given, while the Set drops them; for
            // example "-i A -i A" logs "A, A" but runs A once.
            gwbRunner.inspectNamed(sourcePath, API.Set(arguments.inspections));
        } else {
            logger.info(bundle.message("cmdline.inspections.defaultProfileMessage"));
            gwbRunner.inspectUpgrade(sourcePath);
        }
    }

    @Override
    protected Optional<String> usageHeader() {
        return Optional.of(bundle.message("cmdline.inspections.usage"));
    }

    private void deleteOldResults(Path inspectionResultsDir) {
        // On a first run the directory does not exist yet, and nothing is deleted.
        if (Files.exists(inspectionResultsDir)) {
            try {
                UpgradeCoreFileUtil.deleteRecursively(inspectionResultsDir);
            } catch (Exception e) {
                throw new DisplayableException("cmdline.inspections.inspectionResultsRemovalError");
            }
        }
    }
}
