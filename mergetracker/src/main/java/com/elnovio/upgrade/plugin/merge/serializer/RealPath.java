/*
 * An AbstractPath backed by a java.nio Path that maps each operation onto Files calls. Files
 * failures are rethrown by Try.get, except in createFile, which returns the Try.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import com.elnovio.upgrade.plugin.merge.persistence.ModificationStamp;
import com.elnovio.upgrade.util.FunctionalUtils;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.API;
import io.vavr.collection.Seq;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class RealPath implements AbstractPath {

	private final Path path;

	public RealPath(Path path) {
		this.path = path;
	}

	@Override
	public String name() {
		return path.getFileName().toString();
	}

	@Override
	public String path() {
		return path.toString();
	}

	@Override
	public ModificationStamp modificationStamp() {
		// Gives the last-modified time in milliseconds; get rethrows the IOException when the file
		// is missing.
		return API.Try(() -> Files.getLastModifiedTime(path))
				.map(FileTime::toMillis)
				.map(ModificationStamp::new)
				.get();
	}

	@Override
	public boolean isDirectory() {
		return Files.isDirectory(path);
	}

	@Override
	public Try<AbstractPath> createFile(String relativePath) {
		// Intermediate directories are created first, and an existing file is returned as it is
		// rather than recreated.
		Path file = path.resolve(relativePath);
		return Try.of(() -> {
			Files.createDirectories(file.getParent());
			return Files.notExists(file) ? Files.createFile(file) : file;
		}).map(RealPath::new);
	}

	@Override
	@NotNull
	public Option<AbstractPath> resolve(String relativePath) {
		// Path.resolve never returns null, so this is always defined even when nothing exists
		// there; callers check existence with isDirectory or by reading.
		return Option.of(path.resolve(relativePath)).map(RealPath::new);
	}

	@Override
	@NotNull
	public Option<AbstractPath> resolveAbsolute(@NotNull String path) {
		// Ignores this path entirely; a string that Paths.get cannot parse throws
		// InvalidPathException rather than giving none.
		return Option.of(Paths.get(path)).map(RealPath::new);
	}

	@Override
	public Seq<AbstractPath> descendants() {
		return UpgradeCoreFileUtil.descendants(path, p -> true).map(RealPath::new);
	}

	@Override
	public InputStream getInputStream() {
		return API.Try(() -> Files.newInputStream(path)).get();
	}

	@Override
	public OutputStream getOutputStream(Object requestor, long modificationStamp) {
		// The requestor and stamp are unused here; the default options create the file or truncate
		// it.
		return API.Try(() -> Files.newOutputStream(path)).get();
	}

	@Override
	public AbstractPath commonAncestor(AbstractPath other) {
		// Expects other to be a RealPath, otherwise the cast throws; returns null when no common
		// ancestor is found.
		return FunctionalUtils.commonAncestor(
				path,
				((RealPath) other).path,
				p -> Option.of(p.getParent()),
				p -> p.getFileName())
				.map(RealPath::new)
				.getOrNull();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RealPath realPath = (RealPath) o;
		// Path equality is lexical, so unnormalised paths to the same file compare unequal, which
		// affects the ancestor test in absolutePathIsDb.
		return Objects.equals(path, realPath.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path);
	}

}
