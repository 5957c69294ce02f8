/*
 * Reads and writes CSV beans whose columns go beyond the mapped properties, keeping the unmapped
 * columns in each bean's extra map. On write, the header is the mapping keys followed by every
 * extra key seen, sorted and without duplicates. That header is pushed into the strategy, and each
 * record is then rendered column by column. On read, the inherited parsing fills the mapped
 * properties and processLine copies the remaining columns into the extras.
 */
package com.elnovio.upgrade.plugin.csv;

import au.com.bytecode.opencsv.CSVWriter;
import au.com.bytecode.opencsv.bean.CsvToBean;
import au.com.bytecode.opencsv.bean.MappingStrategy;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link CsvToBean} implementation that also handles extra values<p>
 */
public class WithExtraCsvToBean<T extends WithExtra> extends CsvToBean<T> {

    /**
     * The header is written before the try, so a failure there is not wrapped; any failure while
     * writing rows becomes a RuntimeException. Example: mapping keys name and id with extras {b}
     * and {a, b} give the header name, id, a, b.
     */
    public void write(
        final CSVWriter writer,
        final WithExtraMappingStrategy strategy,
        final Collection<T> records) {

        final String[] header = collectExtraFields(strategy, records);
        // This must run before writeLine, which resolves each column's descriptor and name through
        // this header.
        strategy.captureHeader(header);
        writer.writeNext(header);

        // One buffer serves every row. Each column is assigned on every pass, so no value carries
        // over from one record to the next.
        final String[] line = new String[header.length];
        try {
            for (T record : records) {
                writeLine(line, strategy, record);
                writer.writeNext(line);
            }
        } catch (Exception e) {
            throw new RuntimeException("Error writing CSV!", e);
        }
    }

    protected void writeLine(
        String[] line,
        WithExtraMappingStrategy strategy,
        T record)
        throws InvocationTargetException, IllegalAccessException, InstantiationException, IntrospectionException {
        for (int col = 0; col < line.length; col++) {
            PropertyDescriptor descriptor = strategy.findDescriptor(col);
            if (descriptor != null) {
                PropertyEditor editor = getPropertyEditor(descriptor);
                editor.setValue(descriptor.getReadMethod().invoke(record));
                line[col] = editor.getAsText();
            }
            else {
                String columnName = strategy.getColumnHeader(col);
                // If a record has no entry for this extra key, the cell is null.
                line[col] = record.getExtra().get(columnName);
            }
        }
    }


    @Override
    protected T processLine(
        MappingStrategy<T> mapper,
        String[] line
    ) throws IllegalAccessException, InvocationTargetException, InstantiationException, IntrospectionException {
        T record = super.processLine(mapper, line);
        for (int col = 0; col < line.length; col++) {
            PropertyDescriptor prop = mapper.findDescriptor(col);
            if (prop == null) {
                // The mapper must be a WithExtraMappingStrategy and the extra map must be mutable.
                // A column beyond the captured header is stored under a null key.
                record.getExtra().put(((WithExtraMappingStrategy) mapper).getColumnHeader(col), line[col]);
            }
        }

        return record;
    }

    @NotNull
    private String[] collectExtraFields(final WithExtraMappingStrategy<?> strategy, final Collection<T> records) {
        // Start with the mapped values
        List<String> header = new ArrayList<>(strategy.getColumnMapping().keySet());

        // Find extra values
        TreeSet<String> extras = records.stream()
            .flatMap(record -> record.getExtra().keySet().stream())
            .collect(Collectors.toCollection(TreeSet::new));

        // Merge the two.
        header.addAll(extras);

        // Encode
        return header.toArray(new String[header.size()]);
    }
}
