package com.elnovio.upgrade.plugin.csv;

import au.com.bytecode.opencsv.bean.HeaderColumnNameTranslateMappingStrategy;

import java.util.Map;

/**
 * A class that backs the {@link WithExtraCsvToBean}<p>
 */
public class WithExtraMappingStrategy<T> extends HeaderColumnNameTranslateMappingStrategy<T> {

    /**
     * A reference kept here so the writer can build its header from the mapping.
     */
    private final Map<String, String> _columnMapping;

    /**
     * Creates an extra-aware strategy<p>
     *
     * @param clazz the bean type to be written or from which to read the data
     * @param columnMapping the name/column mapping
     */
    public WithExtraMappingStrategy(final Class<T> clazz, final Map<String, String> columnMapping) {
        setType(clazz);
        setColumnMapping(columnMapping);
        _columnMapping = columnMapping;
    }

    /**
     * Get the name mapping.<p>
     *
     * @return the name mapping
     */
    public Map<String, String> getColumnMapping() {
        return _columnMapping;
    }

    /**
     * Captures the actual header.<p>
     *
     * @param header the actual header
     */
    public void captureHeader(final String[] header) {
        this.header = header;
    }

    /**
     * Returns the column header for the index<p>
     *
     * @param column the column index
     * @return the column header
     */
    public String getColumnHeader(int column) {
        return column < header.length
            ? header[column]
            : null;
    }
}
