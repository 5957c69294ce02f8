/*
 * Lays out a merge node tree as properties-file text. At nesting 0 each child of the root goes to
 * the builder as a composite. At any deeper nesting a node renders as one line: either a comment
 * pointer, or the key, separator and escaped value followed by a newline. Instances are immutable,
 * and forSave and withComparator return copies with one setting changed. Save mode keeps the
 * stored child order and drops deleted entries; otherwise an optional comparator sorts the
 * children.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.google.common.escape.Escaper;
import com.google.common.escape.Escapers;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class PropertiesMergeNodeTextMapping implements Mapping {
    private final Comparator<MergeNode> _comparator;
    private final boolean _forSave;
    private final String separator;

    public PropertiesMergeNodeTextMapping() {
        this("=");
    }

    public PropertiesMergeNodeTextMapping(String separator) {
        this(false, null, separator);
    }

    private PropertiesMergeNodeTextMapping(boolean forSave, Comparator<MergeNode> comparator, String separator) {
        _forSave = forSave;
        _comparator = comparator;
        this.separator = separator;
    }

    @Override
    public PropertiesMergeNodeTextMapping forSave() {
        return new PropertiesMergeNodeTextMapping(true, _comparator, separator);
    }

    @Override
    public PropertiesMergeNodeTextMapping withComparator(Comparator<MergeNode> comparator) {
        return new PropertiesMergeNodeTextMapping(_forSave, comparator, separator);
    }

    @Override
    public boolean hasComparator() {
        return _comparator != null;
    }

    @Override
    public void build(Mapping.Builder builder, Object source, int nesting) {
        final MergeNode node = (MergeNode)source;
        if (nesting == 0) {
            Stream<MergeNode> children = (_comparator != null && !_forSave)
                    ? node.getChildren().stream().sorted(_comparator)
                    : node.getChildren().stream();

            children.forEach(builder::composite);
        } else {
            renderElement(builder, node);
        }
    }

    private void renderElement(Mapping.Builder builder, MergeNode node) {
        // Deleted entries are left out of saved text but still rendered in the view.
        if (_forSave && node.getResolution() == Resolution.DELETED) {
            return;
        }

        if (node.isComment()) {
            builder.simple(new PropertyCommentPointer(node));
        } else {
            // Example: key a with value 1 and the default separator renders as a=1 followed by a
            // newline.
            builder.simple(new FeatureContentPointer(node, "#key")).verbatim(separator)
                    .simple(new PropertyValuePointer(node));
        }
        builder.verbatim("\n");
    }

    // todo do smarter escaping of the property name itself
    private static class PropertyValuePointer extends FeatureContentPointer {
        // Must escape all the prefix symbols that might be understood as key-value separators or comments, everything.
        private static final Escaper ESCAPER = Escapers.builder()
            .addEscape('\\', "\\\\")
            .addEscape('\n', "\\n")
            .addEscape('\t', "\\t")
            .addEscape('=', "\\=")
            .addEscape(':', "\\:")
            .addEscape('#', "\\#")
            .addEscape('!', "\\!")
            .addEscape('\r', "\\r")
            .build();
        /**
         * Matches a backslash plus one character the escaper puts after a backslash; group 1 holds
         * that character.
         */
        private static final Pattern ESCAPED = Pattern.compile("\\\\([\\\\ntr=:#!])");

        PropertyValuePointer(MergeNode node) {
            super(node, "#self");
        }

        @Override
        public String getText() {
            // Trace: the value " x=1" escapes to " x\=1", and the leading-space rule then returns
            // "\ x\=1". An input "\ " first becomes "\\ " and is turned back into "\ ".
            String escaped = ESCAPER.escape(super.getText());

            // keep already escaped spaces as they are
            escaped = escaped.replace("\\\\ ", "\\ ");

            // escape a leading space so that it stays part of the value
            return escaped.startsWith(" ") ? "\\" + escaped : escaped;
        }

        @Override
        public void setText(String value) {
            // The inverse of getText: the value is stored unescaped, as the properties reader gives it.
            Matcher escaped = ESCAPED.matcher(value.startsWith("\\ ") ? value.substring(1) : value);
            StringBuffer unescaped = new StringBuffer();
            // A backslash-space inside the value is not in the matched set, so it is stored
            // unchanged, mirroring getText.
            while (escaped.find()) {
                // The position in ntr picks the control character at the same position in the
                // second string. Any other escaped character, such as = or a backslash, stands for
                // itself.
                int control = "ntr".indexOf(escaped.group(1));
                // quoteReplacement stops a lone backslash or dollar sign from being read as an
                // escape or group reference by appendReplacement.
                escaped.appendReplacement(unescaped, Matcher.quoteReplacement(control < 0 ? escaped.group(1) : "\n\t\r".substring(control, control + 1)));
            }
            super.setText(escaped.appendTail(unescaped).toString());
        }
    }
}
