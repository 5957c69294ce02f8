/*
 * Reads and writes record collections through an AbstractPath, handing the format to a
 * RecordParser and stamping each save with the next value of an injected clock.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.IgnoredSaveRequestor;
import com.elnovio.upgrade.plugin.merge.serializer.AbstractPath;
import com.elnovio.upgrade.plugin.merge.serializer.Record;

import java.util.Collection;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class VfsRecordStorage implements StreamingRecordStorage, IgnoredSaveRequestor {

	private final RecordParser cvsParser = new RecordParser();
	private final Supplier<Long> ticker;

	public VfsRecordStorage(Supplier<Long> ticker) {
		this.ticker = ticker;
	}

	@Override
	public Collection<Record> load(AbstractPath file) {
		return cvsParser.parse(file::getInputStream);
	}

	@Override
	@NotNull
	public ModificationStamp save(AbstractPath file, Collection<Record> attributes) {
		// The stamp is read once, so the value given to the output stream and the value returned
		// are the same number.
		long modificationStamp = ticker.get();
		cvsParser.write(attributes, () -> file.getOutputStream(this, modificationStamp));
		return new ModificationStamp(modificationStamp);
	}

}
