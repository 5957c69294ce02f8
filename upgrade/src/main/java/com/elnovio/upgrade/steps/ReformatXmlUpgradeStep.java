/*
 * Rewrites each module file matched by a predefined XML file set into the layout that
 * XmlNodeWriter produces, one file at a time. execute collects and orders the paths. formatXml
 * then reads, reformats and compares each file, and writes it back unless the run is a dry run.
 */
package com.elnovio.upgrade.steps;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.XmlNodeWriter;
import com.elnovio.upgrade.util.PathUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

class ReformatXmlUpgradeStep extends BaseUpgradeStep {

	ReformatXmlUpgradeStep(StepMetadata metadata) {
		super(metadata);
	}

	@Override
	public void execute(
			@NotNull  final UpgradeContext context,
			@NotNull  final UpgradeStepLogger logger,
			@NotNull  final UpgradeStepsConfig config) {
		final Module module = context.getModule();

		// distinct handles a file matched by several XML file sets only once, and the
		// platform-agnostic sort gives the same processing and log order whatever the path
		// separator.
		Arrays.stream(PredefinedUpgradeStepFileSet.values())
			  .filter(PredefinedUpgradeStepFileSet::isXml)
			  .flatMap(f -> module.findIn(f.getPattern()))
			  .distinct()
			  .sorted(PathUtils.platformAgnosticPathComparator())
			  .forEachOrdered(path -> formatXml(path, config, module, logger));
	}

	private void formatXml(
			Path path,
			UpgradeStepsConfig config,
			Module module,
			UpgradeStepLogger logger) {
		try {
			byte[] oldContent = Files.readAllBytes(path);
			Document document = XmlDomUtil.readDocument(oldContent, false);
			String newContent = XmlNodeWriter.formatDocument(document);
			// The old bytes are decoded with the encoding named in the XML declaration, or UTF-8
			// when there is none, so the comparison is between texts and the rewrite keeps that
			// encoding.
			Charset charset = Optional.ofNullable(document.getXmlEncoding()).map(Charset::forName).orElse(StandardCharsets.UTF_8);
			String oldContentDecoded = new String(oldContent, charset);
			if (!oldContentDecoded.equals(newContent)) {
				logger.info("Upgraded file '%s'", module.relativize(path));
				if (!config.isDryRun()) {
					write(path, newContent, charset);
				}
			}
		} catch (IOException e) {
			// The unchecked wrapper ends the stream, so files later in the sorted order are not
			// processed.
			throw new RuntimeException(e);
		}
	}

	private static void write(
			Path path,
			String text,
			Charset charset) throws IOException {
		try (BufferedWriter bufferedWriter = Files.newBufferedWriter(path, charset)) {
			bufferedWriter.write(text);
			bufferedWriter.flush();
		}
	}
}
