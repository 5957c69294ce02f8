/*
 * Shows a comment node's stored text as properties comment lines, each line prefixed with #, and
 * turns edits back into stored text without those prefixes. Edits that would remove or precede a
 * line's leading # are refused.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.google.common.base.Joiner;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class PropertyCommentPointer extends FeatureContentPointer {
    public PropertyCommentPointer(@NotNull MergeNode node) {
        super(node, "#self");
    }

    @Override
    public void setText(String value) {
        if (value.startsWith("#")) {
            value = value.substring(1);
        }
        // Trace: "#a\n#b" loses the first #, splits into a and b, and is stored as "a\nb".
        // Newlines not followed by # are removed, which joins those lines.
        super.setText(Stream.of(value.split("\n#"))
            .map(s -> s.replace("\n", ""))
            .collect(Collectors.joining("\n")));
    }

    @Override
    public boolean canReplaceWith(int from, int to, String value) {
        return !containsComment(from, to) && !insertsFirstSymbol(from, to);
    }

    private boolean insertsFirstSymbol(int from, int to) {
        // An insertion at offset 0 or directly after a newline would land before a line's #.
        return from == to && (from == 0 || getText().charAt(from - 1) == '\n');
    }

    private boolean containsComment(int from, int to) {
        if (from == 0 && to > 0) {
            // the range covers the initial # symbol
            return true;
        }
        // Starting one character earlier catches a range that begins on the # right after a
        // newline.
        from = Math.max(0, from - 1);
        String text = getText().substring(from, to);
        return text.contains("\n#");
    }

    @Override
    public String getText() {
        return "#" + Joiner.on("\n#").join(getContent().getValue().split("\n"));
    }
}
