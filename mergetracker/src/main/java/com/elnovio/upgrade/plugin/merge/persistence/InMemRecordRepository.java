/*
 * Keeps records in memory, one serialized string per record keyed by its getNewCustomer value, and
 * parses them back on load. No file backs it, so both path checks answer false.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.merge.serializer.Record;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;

import io.vavr.API;
import io.vavr.collection.Iterator;
import io.vavr.collection.List;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class InMemRecordRepository implements RecordRepository {

    private final Map<String, String> recordStorage = new ConcurrentHashMap<>();
    private final RecordParser parser;

    @Inject
    public InMemRecordRepository(RecordParser parser) {
        this.parser = parser;
    }

    @Override
    public boolean absolutePathIsDb(@NotNull String absolutePath) {
        return false;
    }

    @Override
    public boolean relativePathIsDb(String relativePathToDbFile) {
        return false;
    }

    /**
     * Always throws, so callers must not ask this repository whether a database file exists.
     */
    @Override
    public boolean isDbFilePresent() {
        throw new UnsupportedOperationException();
    }

    /**
     * Each stored string is parsed and the results are flattened; ConcurrentHashMap keeps no
     * order, so records need not come back in save order.
     */
    @Override
    public Collection<Record> loadAttributes() {
        return List.ofAll(recordStorage.values())
            .flatMap(parser::parse)
            .asJava();
    }

    /**
     * A record whose key is already stored replaces the earlier string; a null key throws, since
     * ConcurrentHashMap rejects null keys.
     */
    @Override
    public void save(@NotNull Collection<Record> records) {
        recordStorage.putAll(serialized(records));
    }

    private Map<String, String> serialized(@NotNull Collection<Record> records) {
        return Iterator.ofAll(records).toJavaMap(r -> API.Tuple(r.getNewCustomer(), parser.writeToString(Collections.singleton(r))));
    }
}
