/*
 * Concatenates one product's apidiffs.txt classpath resources, one per major version from
 * Version.MIN to Version.MAX in ascending order, and skips versions that have no file. Files are
 * joined by an empty line, so the parser's block split keeps them apart.
 */
package com.elnovio.upgrade.apidiffs.utils;

import com.google.common.io.Resources;
import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import io.vavr.API;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

public class ApiDiffsReader {
	private static final String APIDIFF_PATH = "/apidiffs/%s/%s/apidiffs.txt";

	public String read(@NotNull Product product) {
		return IntStream.rangeClosed(Version.MIN.major(), Version.MAX.major())
				.mapToObj(version -> url(version, product))
				.filter(Optional::isPresent)
				.map(Optional::get)
				.map(this::readUrl)
				.collect(Collectors.joining("\n\n"));
	}

	private String readUrl(URL url){
		// get rethrows any read failure, so a single unreadable resource aborts the whole read.
		return API.Try(() -> Resources.toString(url, StandardCharsets.UTF_8)).get();
	}

	private Optional<URL> url(int version,  Product product) {
		return Optional.ofNullable(getClass().getResource(String.format(APIDIFF_PATH, product.name().toLowerCase(), version)));
	}
}
