/*
 * Converts merge records to and from UTF-8 CSV text using OpenCSV. Each CSV row is mapped through
 * the RawRecord bean, whose properties are bound to named header columns. Reading requires the
 * header to start with the first known column, and parsed beans are turned into Records. Writing
 * turns each Record into a RawRecord and streams it out through the same mapping strategy. Both
 * directions take a stream supplier and wrap any failure in a RuntimeException.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.CharSource;
import com.elnovio.upgrade.plugin.csv.WithExtra;
import com.elnovio.upgrade.plugin.csv.WithExtraCsvToBean;
import com.elnovio.upgrade.plugin.csv.WithExtraMappingStrategy;
import com.elnovio.upgrade.plugin.merge.MergeStatus;
import com.elnovio.upgrade.plugin.merge.Version;
import com.elnovio.upgrade.plugin.merge.serializer.Record;

import io.vavr.collection.Stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serialized record data. This object CSV-serializes/deserializes {@link Record}s in comma-separated format using OpenCSV.
 */
public final class RecordParser {

	/**
	 * Maps CSV header names to RawRecord property names. "tags" binds to the tagsRaw getter and
	 * setter. ImmutableMap keeps insertion order, so "new customer" is the first key, which
	 * captureHeader relies on.
	 */
	private static final Map<String, String> BASE_COLUMNS =
			ImmutableMap.<String, String>builder()
					.put("new customer", "newCustomer")
					.put("old base", "oldBase")
					.put("new base", "newBase")
					.put("resolution", "resolution")
					.put("merge status", "mergeStatus")
					.put("content status", "contentStatus")
					.put("changes", "changes")
					.put("conflicts", "conflicts")
					.put("renamed", "renamed")
					.put("tags", "tagsRaw")
					.put("oldCustomerChecksum", "oldCustomerChecksum")
					.build();

	private WithExtraCsvToBean<RawRecord> csvToBean = new WithExtraCsvToBean<>();

	private WithExtraMappingStrategy<RawRecord> strategy = mappingStrategy();

	private static WithExtraMappingStrategy<RawRecord> mappingStrategy() {
		return new WithExtraMappingStrategy<RawRecord>(RawRecord.class, BASE_COLUMNS) {
			@Override
			public void captureHeader(CSVReader reader) throws IOException {
				super.captureHeader(reader);
				// The first header column must be exactly "new customer". Otherwise the input,
				// including an empty header row, is rejected. Parse reports this as a
				// RuntimeException wrapping the IOException.
				if (header.length == 0 || !BASE_COLUMNS.keySet().iterator().next().equals(header[0])) {
					throw new IOException("Unexpected file format!");
				}
			}
		};
	}

	@NotNull
	private static TreeSet<String> stringToTags(String tags) {
		// Splits on any run of whitespace or commas, drops empty tokens, then sorts and removes
		// duplicates. For example, ",b a, a" gives the tokens "", "b", "a", "a", which become the
		// set {a, b}.
		return Arrays.stream(tags.split("[\\s,]+"))
				.filter(s -> !s.isEmpty())
				.collect(Collectors.toCollection(TreeSet::new));
	}

	public Collection<Record> parse(String serializedRecords) {
		// The string is encoded as UTF-8 bytes and read back through the stream-based overload, so
		// both inputs share one parsing path.
		return parse(() -> CharSource.wrap(serializedRecords).asByteSource(UTF_8).openStream());
	}

	public Collection<Record> parse(Callable<InputStream> inputStreamSupplier) {
		// The escape character is set to U+FFFF instead of OpenCSV's default backslash, so
		// backslashes in paths are read literally. The reader is closed even if parsing fails.
		try (CSVReader reader = new CSVReader(new InputStreamReader(inputStreamSupplier.call(), UTF_8), ',', '\"', '\uFFFF')) {
			return Stream.ofAll(csvToBean.parse(strategy, reader))
					.map(RawRecord::asRecord)
					.asJava();
		} catch (Exception e) {
			// Any failure is rethrown unchecked, whether from the supplier, the header check or
			// bean mapping.
			throw new RuntimeException(e);
		}
	}

	public String writeToString(Collection<Record> records) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		write(records, () -> outputStream);
		// Safe to read the buffer here because write closes the writer, and with it the flushed
		// stream, before returning.
		return new String(outputStream.toByteArray(), UTF_8);
	}

	public void write(Collection<Record> attributes, Callable<OutputStream> outputStreamSupplier) {
		// A double quote serves as both the quote and the escape character, so embedded quotes are
		// doubled. Rows end with the platform line separator.
		try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(outputStreamSupplier.call(), UTF_8), ',', '\"', '\"', System.lineSeparator())) {
			csvToBean.write(writer, strategy, Stream.ofAll(attributes).map(RawRecord::new).toJavaList());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Mutable CSV bean whose public getters and setters are bound to the columns in BASE_COLUMNS.
	 * If a column is absent, the field keeps its initializer: UNMERGEABLE status, NewCustomer
	 * content status and zero changes and conflicts.
	 */
	public static class RawRecord implements WithExtra {
		private boolean resolution;
		private String tags;
		private String mergeStatus = MergeStatus.UNMERGEABLE.name();
		private String contentStatus = Version.NewCustomer.name();
		private long changes = 0;
		private long conflicts = 0;
		private String newCustomer;
		private String oldBase;
		private String newBase;
		private boolean renamed;
		private Map<String, String> extra = new HashMap<>();
		private String oldCustomerChecksum;

		public RawRecord() {
		}

		/**
		 * Copies only the resolution, tags, paths and checksum. Merge status, content status,
		 * changes, conflicts and renamed keep their defaults. Tags are joined with single spaces,
		 * which stringToTags splits back into the same set.
		 */
		private RawRecord(Record record) {
			this.resolution = record.getResolution();
			this.tags = record.getTags().mkString(" ");
			this.newCustomer = record.getNewCustomer();
			this.oldBase = record.getOldBase();
			this.newBase = record.getNewBase();
			// An absent checksum is stored as null. When that column comes back empty, asRecord
			// turns it into null again.
			this.oldCustomerChecksum = record.oldCustomerChecksum().orElse(null);
		}

		public boolean getResolution() {
			return resolution;
		}

		public void setResolution(boolean resolution) {
			this.resolution = resolution;
		}

		public String getTagsRaw() {
			return tags;
		}

		public void setTagsRaw(String tags) {
			this.tags = tags;
		}

		public String getMergeStatus() {
			return mergeStatus;
		}

		public void setMergeStatus(String mergeStatus) {
			this.mergeStatus = mergeStatus;
		}

		public String getContentStatus() {
			return contentStatus;
		}

		public void setContentStatus(String Version) {
			this.contentStatus = Version;
		}

		public long getChanges() {
			return changes;
		}

		public void setChanges(long changes) {
			this.changes = changes;
		}

		public long getConflicts() {
			return conflicts;
		}

		public void setConflicts(long conflicts) {
			this.conflicts = conflicts;
		}

		public String getNewCustomer() {
			return newCustomer;
		}

		public void setNewCustomer(String newCustomer) {
			this.newCustomer = newCustomer;
		}

		public String getOldBase() {
			return oldBase;
		}

		public void setOldBase(String oldBase) {
			this.oldBase = oldBase;
		}

		public String getNewBase() {
			return newBase;
		}

		public void setNewBase(String newBase) {
			this.newBase = newBase;
		}

		@Override
		public Map<String, String> getExtra() {
			return extra;
		}

		public void setExtra(Map<String, String> extra) {
			this.extra = extra;
		}

		public boolean isRenamed() {
			return renamed;
		}

		public void setRenamed(boolean renamed) {
			this.renamed = renamed;
		}

		public String getOldCustomerChecksum() {
			return oldCustomerChecksum;
		}

		public void setOldCustomerChecksum(String oldCustomerChecksum) {
			this.oldCustomerChecksum = oldCustomerChecksum;
		}

		@NotNull
		private Record asRecord() {
			// An empty checksum column becomes null, and the raw tag text becomes a sorted set.
			return new Record(newCustomer, oldBase, newBase, resolution, stringToTags(tags), Strings.emptyToNull(oldCustomerChecksum));
		}
	}
}
