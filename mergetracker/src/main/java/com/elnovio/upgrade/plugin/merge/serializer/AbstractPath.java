/*
 * Abstracts a file-system location so serializers can resolve, list, read and write files without
 * calling java.nio directly; the text helpers are built on the raw stream methods.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import com.google.common.io.CharSource;
import com.google.common.io.CharStreams;
import com.elnovio.upgrade.plugin.merge.persistence.ModificationStamp;

import io.vavr.collection.Seq;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.jetbrains.annotations.NotNull;

public interface AbstractPath {

	String name();

	String path();

	ModificationStamp modificationStamp();

	boolean isDirectory();

	Try<AbstractPath> createFile(String relativePath);

	@NotNull
	Option<AbstractPath> resolve(String relativePath);

	@NotNull
	Option<AbstractPath> resolveAbsolute(@NotNull String path);

	Seq<AbstractPath> descendants();

	InputStream getInputStream();

	/**
	 * No charset is given, so text is decoded with the platform default; withResources closes the
	 * reader and its stream, and get rethrows any read failure.
	 */
	default String readText() {
		return Try.withResources(() -> new InputStreamReader(getInputStream()))
				.of(reader -> CharStreams.toString(reader))
				.get();
	}

	OutputStream getOutputStream(Object requestor, long modificationStamp);

	/**
	 * Passes the requestor and stamp through to getOutputStream; it uses the same default charset
	 * as readText and rethrows failures the same way.
	 */
	default void writeText(Object requestor, long modificationStamp, String text) {
		Try.withResources(() -> new OutputStreamWriter(getOutputStream(requestor, modificationStamp)))
				.of(writer -> CharSource.wrap(text).copyTo(writer))
				.get();
	}

	AbstractPath commonAncestor(AbstractPath other);

}
