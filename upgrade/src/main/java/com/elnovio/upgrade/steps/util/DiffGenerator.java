/*
 * Produces a textual diff of two file versions for logging. Both strings are encoded as UTF-8 and
 * compared line by line with JGit's histogram algorithm using exact line comparison. DiffFormatter
 * writes the edits into an in-memory buffer whose contents are returned.
 */
package com.elnovio.upgrade.steps.util;

import io.vavr.control.Try;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.diff.DiffFormatter;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.jgit.diff.HistogramDiff;
import org.eclipse.jgit.diff.RawText;
import org.eclipse.jgit.diff.RawTextComparator;

class DiffGenerator {
    String diff(final String source, final String upgraded) {
        final RawText originalText = new RawText(source.getBytes(StandardCharsets.UTF_8));
        final RawText revisedText = new RawText(upgraded.getBytes(StandardCharsets.UTF_8));

        final EditList diffList = new EditList();
        diffList.addAll(new HistogramDiff().diff(RawTextComparator.DEFAULT, originalText, revisedText));

        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Try.run wraps the checked IOException that format declares.
        Try.run(() -> new DiffFormatter(out).format(diffList, originalText, revisedText));

        return out.toString();
    }
}
