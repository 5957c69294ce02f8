/*
 * Finds every classpath resource under a package prefix whose name ends in .step.yaml and parses
 * each one with YamlStepParser. Loading is memoized per prefix in a static function, so all
 * instances share one result per prefix and resources added later are not seen.
 */
package com.elnovio.upgrade.steps.infrastructure;

import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.StepsRepository;

import io.vavr.API;
import io.vavr.Function1;
import io.vavr.collection.Seq;
import io.vavr.collection.Vector;
import io.vavr.control.Try;

import java.net.URL;
import java.util.regex.Pattern;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;

public class YamlStepsRepository implements StepsRepository {

	public static final String CONFIG_FILE_PREFIX = "steps";
	private static final Pattern NAME_PATTERN = Pattern.compile(".*\\.step\\.yaml");
	private static final Function1<String, Seq<StepMetadata>> cachedLoad =
			API.Function(YamlStepsRepository::loadAll).memoized();
	private static final StepParser STEP_PARSER = new YamlStepParser();
	private final String prefix;

	public YamlStepsRepository() {
		this(CONFIG_FILE_PREFIX);
	}

	public YamlStepsRepository(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public Seq<StepMetadata> findAll() {
		return cachedLoad.apply(prefix);
	}

	private static Seq<StepMetadata> loadAll(String prefix) {
		return findResources(prefix).map(YamlStepsRepository::loadStep);
	}

	private static Seq<URL> findResources(String prefix) {
		return new Reflections(prefix, new ResourcesScanner())
				.getResources(NAME_PATTERN).stream()
				.map(resource -> YamlStepsRepository.class.getClassLoader().getResource(resource))
				.collect(Vector.collector());
	}

	private static StepMetadata loadStep(URL resource) {
		return Try.withResources(resource::openStream)
				.of(is -> STEP_PARSER.parse(is, resource.getPath()))
				.getOrElseThrow(e -> new RuntimeException("Could not load " + resource, e));
	}
}
