/*
 * Stores each Record in its own .status file under modules/configuration/merge-statuses below the
 * project base, named after the record's newCustomer path. Loading walks that directory and keeps
 * only the files that hold exactly one matching record.
 */
package com.elnovio.upgrade.plugin.merge.serializer;

import com.elnovio.upgrade.plugin.merge.persistence.StreamingRecordStorage;
import com.elnovio.upgrade.util.PathUtils;

import io.vavr.API;
import io.vavr.collection.List;
import io.vavr.collection.Stream;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class MultiFileAttributeSerializer implements FileAttributeSerializer {

	public static final String STATUS_EXTENSION = ".status";

	private final AbstractPath projectBasePath;
	private final StreamingRecordStorage streamingRecordStorage;

	public MultiFileAttributeSerializer(
			AbstractPath projectBasePath,
			StreamingRecordStorage streamingRecordStorage) {
		this.streamingRecordStorage = streamingRecordStorage;
		this.projectBasePath = projectBasePath;

	}

	@Override
	public boolean absolutePathIsDb(@NotNull String path) {
		// True only for a .status file whose common ancestor with the statuses directory is that
		// directory. For example, merge-statuses/a/b.status qualifies, while other/x.status does
		// not, because its common ancestor is the project base.
		return projectBasePath.resolveAbsolute(path)
				.filter(file -> file.name().endsWith(STATUS_EXTENSION))
				.exists(file -> statusesDir().exists(dir -> dir.equals(dir.commonAncestor(file))));
	}

	@Override
	public boolean isDbFilePresent() {
		return statusesDir().exists(f -> f.isDirectory());
	}

	@Override
	public boolean relativePathIsDb(String path) {
		// A purely textual check: "merge-statuses/x.status" is true and "merge-statuses/x.txt" is
		// false.
		return path.startsWith("merge-statuses/") && path.endsWith(STATUS_EXTENSION);
	}

	@Override
	public Collection<Record> loadAttributes() {
		return statusesDir()
				.map(AbstractPath::descendants).getOrElse(List.empty())
				.filter(file -> !file.isDirectory())
				.flatMap(this::loadMatchingAttributes)
				.asJava();
	}

	@Override
	public void save(@NotNull Collection<Record> attributes) {
		// get rethrows a failed file creation or write, which stops the loop and leaves the
		// earlier records already written.
		attributes.forEach(record ->
				createStatusFile(record).andThen(file -> saveToFile(record, file)).get());
	}

	private Try<AbstractPath> createStatusFile(Record record) {
		// The newCustomer path becomes the relative file path, so "x/Foo.java" is written to
		// merge-statuses/x/Foo.java.status, and x is created if needed.
		return projectBasePath.createFile("modules/configuration/merge-statuses/" + record.getNewCustomer() + STATUS_EXTENSION);
	}

	@Override
	public Option<Record> loadMatchingAttributes(AbstractPath file) {
		// Any exception, such as one from an unreadable or malformed file, becomes none instead of
		// propagating.
		return API.Try(() -> tryToLoadMatchingAttributes(file)).getOrElse(Option.none());
	}

	private Option<Record> tryToLoadMatchingAttributes(AbstractPath file) {
		Collection<Record> attributes = streamingRecordStorage.load(file);
		if (attributes.size() != 1) {
			return Option.none();
		}
		return Stream.ofAll(attributes)
				.filter(e -> PathUtils.extractFileName(e.getNewCustomer() + STATUS_EXTENSION).equals(file.name()))
				.headOption();
	}

	private void saveToFile(Record record, AbstractPath file) {
		streamingRecordStorage.save(file, Collections.singleton(record));
	}

	private Option<AbstractPath> statusesDir() {
		return projectBasePath.resolve("modules/configuration/merge-statuses");
	}

}
