/*
 * Per-format rules for writing a conflict between two values and for deciding where inserted text
 * goes relative to a range. XML separates multi-line content from single values and checks the
 * whitespace around the insertion point. PROPERTIES and TEXT always place insertions after the
 * range. Callers pick a constant, such as through MergeType.textFeatures, and call it per feature
 * or per insertion.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeNodeImpl;
import com.elnovio.upgrade.smartmerge.texttree.Range;

public enum TextFeatures {
    XML {
        @Override
        public String conflict(MergeNode node, String featureName, String left, String right) {
            // && binds tighter than ||, so #text always uses the multi-line form, #self does only
            // on comment nodes, and everything else becomes left|right.
            return "#text".equals(featureName) || "#self".equals(featureName) && node.isComment()
                    ? multilineTextConflict(left, right)
                    : textValueConflict(left, right);
        }

        @Override
        public TextFeatures.InsertionPosition detectInsertPosition(Range range, String text, int position) {
            // Only ranges backed by MergeNodeImpl are split. Position minus range start indexes
            // into text and must lie within it, or substring throws. Example: start 10, position
            // 13, text "   <a/>" gives a beginning of three spaces, so the result is BEFORE; an
            // empty beginning also gives BEFORE.
            if (range.getSource() instanceof MergeNodeImpl) {
                String beginning = text.substring(0, position - range.getStart());
                String ending = text.substring(position - range.getStart());
                if (beginning.chars().allMatch(Character::isWhitespace)) {
                    return InsertionPosition.BEFORE;
                } else if (ending.chars().allMatch(Character::isWhitespace)) {
                    return InsertionPosition.AFTER;
                } else {
                    return InsertionPosition.INTO;
                }
            } else {
                return InsertionPosition.INTO;
            }
        }
    },
    PROPERTIES {
        @Override
        public String conflict(MergeNode node, String featureName, String left, String right) {
            return textValueConflict(left, right);
        }

        @Override
        public TextFeatures.InsertionPosition detectInsertPosition(Range range, String text, int position) {
            return InsertionPosition.AFTER;
        }
    },
    TEXT {
        @Override
        public String conflict(MergeNode node, String featureName, String left, String right) {
            return multilineTextConflict(left, right);
        }

        @Override
        public TextFeatures.InsertionPosition detectInsertPosition(Range range, String text, int position) {
            return InsertionPosition.AFTER;
        }
    };

    public enum InsertionPosition {
        BEFORE,
        AFTER,
        INTO
    }

    public abstract String conflict(MergeNode node, String featureName, String left, String right);

    public abstract InsertionPosition detectInsertPosition(Range range, String text, int position);

    /**
     * With left a and right b this yields five lines: <<<<<< LEFT, a, ======, b, >>>>>> RIGHT,
     * with no trailing newline.
     */
    public String multilineTextConflict(String left, String right) {
        return "<<<<<< LEFT\n" +
                left +
                "\n" +
                "======\n" +
                right +
                "\n" +
                ">>>>>> RIGHT";
    }

    /**
     * Keeps the conflict on one line; for example, left a and right b give a|b.
     */
    public String textValueConflict(String left, String right) {
        return left + "|" + right;
    }
}
