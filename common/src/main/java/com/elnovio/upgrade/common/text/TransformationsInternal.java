/*
 * Works on Transformation values, which are a text plus Change groups of Replacements, and each
 * operation builds a new Transformation instead of altering its input. suppressConflicting and
 * suppressIfOutsideText keep problem changes but attach a Suppression to them. adjustSpans moves
 * changes onto the adjuster's target text and drops those with no mappable span. discardSuppressed
 * removes suppressed changes and reports them through UpgradeHints. reduceInternal splices the
 * replacements into the text without checking suppression, so suppressed changes must be discarded
 * before it is called if they are to be left out. Ordering comes from Replacement's natural order,
 * through the TreeMap and Collections.sort.
 */
package com.elnovio.upgrade.common.text;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class TransformationsInternal {
    /**
     * Force-suppress all but one conflicting appearing in the argument transformation.
     * The resulting transformation exhibits by definition no conflicts.
     */
    static Transformation suppressConflicting(Transformation transformation) {
        // Only unsuppressed changes can appear here, and each has at most one Conflict.
        Map<Change, Conflict> conflictsMap = buildConflictsMap(transformation);

        List<Change> list = new ArrayList<Change>();

        // Changes keep their original order, and a change with no conflict is passed through as
        // the same object.
        for (Change change : transformation) {
            Conflict conflict = conflictsMap.get(change);
            if (conflict != null) {
                // The conflict supplies both the span and the reason text of the new suppression.
                change = suppress(change, new Suppression(conflict.span(), conflict.toString()));
            }
            list.add(change);
        }

        return new Transformation(transformation.getText(), list);
    }

    /**
     * Every replacement of every unsuppressed change is keyed in Replacement order to its owning
     * change. Two replacements that compare equal share one key, and the later change overwrites
     * the earlier one.
     */
    private static TreeMap<Replacement, Change> buildReplacementToChangeMap(Transformation transformation) {
        TreeMap<Replacement, Change> replacementToChange = new TreeMap<Replacement, Change>();
        for (Change change : transformation) {
            // Changes that are already suppressed take no part in conflicts and are not suppressed
            // a second time.
            if (change.isSuppressed()) continue;
            for (Replacement replacement : change) {
                replacementToChange.put(replacement, change);
            }
        }
        return replacementToChange;
    }

    /**
     * Walks the replacements in order, holding last, the most recent entry accepted as free of
     * conflict. An entry that starts before last's end is recorded as a conflict for its change,
     * and last does not advance, so the entries after it are still compared with the accepted one.
     * For example, [0,5) is accepted, [3,8) conflicts because 3 < 5, and [5,9) is then compared
     * with [0,5) and accepted because 5 < 5 is false. Two overlapping replacements of the same
     * change also mark that change.
     */
    private static Map<Change, Conflict> buildConflictsMap(Transformation transformation) {
        TreeMap<Replacement, Change> replacementToChange = buildReplacementToChangeMap(transformation);
        Map.Entry<Replacement, Change> last = null;
        Map<Change, Conflict> map = new HashMap<Change, Conflict>();
        for (Map.Entry<Replacement, Change> entry : replacementToChange.entrySet()) {
            Change change = entry.getValue();

            // suppress conflict only once in each change
            if (map.containsKey(change)) continue;

            // Changes already in the map were skipped above, so their remaining replacements never
            // become last.
            if (last == null) {
                last = entry;
            } else if (entry.getKey().span().getStart() < last.getKey().span().getEnd()) {
                map.put(change, new Conflict(transformation.getText(), entry.getKey(), last.getKey()));
            } else {
                last = entry;
            }
        }
        return map;
    }

    /**
     * Suppress all replacements falling outside the bounds of the underlying text.
     */
    static Transformation suppressIfOutsideText(Transformation transformation) {
        // Each change is checked against the full text, and already suppressed changes pass
        // through unchanged.
        ArrayList<Change> list = new ArrayList<Change>();
        for (Change change : transformation) {
            change = TransformationsInternal.suppressIfOutsideText(transformation.getText(), change);
            list.add(change);
        }

        return new Transformation(transformation.getText(), list);
    }

    private static Change suppressIfOutsideText(String text, Change change) {
        if (change.isSuppressed()) return change;
        // Only the first out-of-bounds span is reported, even when several replacements fall
        // outside the text.
        Span invalid = findInvalidSpan(text, change.replacements());
        if (invalid == null) return change;
        return suppress(change, new Suppression(invalid, "Spans outside the text!"));
    }

    private static Span findInvalidSpan(String text, Collection<Replacement> replacements) {
        for (Replacement replacement : replacements) {
            if (!replacement.span().isValidFor(text)) return replacement.span();
        }
        return null;
    }

    /**
     * Create a transformation on the adjuster's target text from the changes of the given
     * transformation whose spans could be mapped there.
     */
    static Transformation adjustSpans(Transformation transformation, SpanAdjuster adjuster) {
        // When the adjuster is null, the same transformation object is returned, not a copy.
        if (adjuster == null) return transformation;

        List<Change> adjustedChanges = new ArrayList<Change>();

        // A change for which adjustChange returns null is dropped, and the result takes the
        // adjuster's text, so every kept span refers to that text.
        for (Change change : transformation.changes()) {
            Change adjusted = adjustChange(change, adjuster);
            if (adjusted != null) {
                adjustedChanges.add(adjusted);
            }
        }

        return new Transformation(adjuster.getText(), adjustedChanges);
    }

    /**
     * Maps each span through the adjuster and keeps each replacement's ordinal and text, counting
     * mapped and unmapped spans. If all map, any existing suppression is kept but respanned. If
     * none map, null is returned. In the mixed case only the mapped replacements remain and the
     * change is suppressed with a message listing the failures. A change with no replacements
     * takes the first branch.
     */
    private static Change adjustChange(Change change, SpanAdjuster adjuster) {
        List<Replacement> adjustedReplacements = new ArrayList<Replacement>();
        int upgradeableCount = 0;
        int nonUpgradeableCount = 0;
        for (Replacement replacement : change.replacements()) {
            Span adjustedSpan = adjuster.adjustSpan(replacement.span());
            if (adjustedSpan != null) {
                adjustedReplacements.add(new Replacement(adjustedSpan, replacement.ordinal(), replacement.text()));
                upgradeableCount++;
            } else {
                nonUpgradeableCount++;
            }
        }

        if (nonUpgradeableCount == 0) {
            Suppression adjustedSuppression = change.suppression();
            if (adjustedSuppression != null) {
                // The old suppression span refers to the source text, so it is recomputed over the
                // mapped replacements.
                adjustedSuppression = new Suppression(overlapping(adjustedReplacements), adjustedSuppression.reason());
            }
            return new Change(adjustedReplacements, adjustedSuppression);
        } else if (upgradeableCount == 0) {
            return null; // do not add upgradeable message of completely non-upgradeable
        } else { // upgradeableCount > 0 && nonUpgradeableCount > 0
            // The original reason, if there is one, is appended on a new line after the group
            // message.
            String message = createGroupUpgradeabilityMessage(change, adjuster);
            Suppression changeSuppression = change.suppression();
            if (changeSuppression != null) {
                message += '\n' + changeSuppression.reason();
            }
            return new Change(adjustedReplacements,
                              new Suppression(overlapping(adjustedReplacements), message));
        }
    }

    /**
     * Returns the span from the smallest start to the largest end, so [4,6) and [10,12) give
     * [4,12). An empty list leaves start above end, and Span(0,0) is returned instead.
     */
    private static Span overlapping(List<Replacement> adjustedReplacements) {
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Replacement replacement : adjustedReplacements) {
            start = Math.min(start, replacement.span().getStart());
            end = Math.max(end, replacement.span().getEnd());
        }
        return start <= end ? new Span(start, end) : new Span(0, 0);
    }

    /**
     * Quotes every original replacement text in sorted order and marks with '*' those whose span
     * adjusts to null. For example, texts a and b with only b unmapped give "… 'a', 'b'* (* = not
     * upgradeable)". adjustSpan is called again here, so the marks match adjustChange only if the
     * adjuster answers the same way each time.
     */
    private static String createGroupUpgradeabilityMessage(Change change, SpanAdjuster spanAdjuster) {
        List<Replacement> replacements = new ArrayList<Replacement>(change.replacements());
        Collections.sort(replacements);
        StringBuilder message = new StringBuilder("Not all spans of the change could be mapped to the target text: ");
        boolean first = true;
        for (Replacement replacement : replacements) {
            if (!first) {
                message.append(", ");
            }
            message.append('\'');
            message.append(replacement.text());
            message.append('\'');
            Span adjusted = spanAdjuster.adjustSpan(replacement.span());
            if (adjusted == null) {
                message.append('*');
            }
            first = false;
        }
        message.append(" (* = not upgradeable)");
        return message.toString();
    }

    /**
     * Applies all replacements of the transformation to its text and returns the result.
     */
    static String reduceInternal(Transformation transformation) {
        // Replacements from every change, suppressed or not, are gathered and sorted so they are
        // applied left to right.
        List<Replacement> replacements = new ArrayList<Replacement>();
        for (Change change : transformation.changes()) {
            replacements.addAll(change.replacements());
        }
        Collections.sort(replacements);

        String text = transformation.getText();

        // empty replacement at the end so the remaining text gets copied
        replacements.add(new Replacement(new Span(text.length(), text.length()), 0, ""));

        StringBuilder result = new StringBuilder();
        // pos is the end of the last applied span, and each step copies the untouched text from
        // pos up to the next start. For example, "abcdef" with [1,3)→"X" gives "a", "X" and pos 3,
        // then the sentinel [6,6) copies "def", giving "aXdef". If a start falls before pos, as
        // with overlapping replacements, substring throws StringIndexOutOfBoundsException.
        int pos = 0;
        for (Replacement replacement : replacements) {
            result.append(text.substring(pos, replacement.span().getStart()));
            result.append(replacement.text());
            pos = replacement.span().getEnd();
        }

        return result.toString();
    }

    /**
     * Keeps only unsuppressed changes. With a callback, each distinct suppression, judged by
     * Suppression's equals and hashCode, is hinted once along with the text and span. With a null
     * callback, suppressed changes are dropped silently.
     */
    static Transformation discardSuppressed(Transformation transformation, UpgradeHints callback) {
        Set<Suppression> suppressionSeen = new HashSet<Suppression>(); // to produce each suppression message just once
        List<Change> changes = new ArrayList<Change>();
        for (Change change : transformation.changes()) {
            Suppression suppression = change.suppression();
            if (suppression == null) {
                changes.add(change);
                continue;
            }
            if (callback != null) {
                if (suppressionSeen.add(suppression)) {
                    callback.hint(suppression.reason(), transformation.getText(), suppression.span());
                }
            }
        }

        return new Transformation(transformation.getText(), changes);
    }

    /**
     * Any earlier suppression is replaced, and the new change receives a fresh ArrayList of the
     * same replacements.
     */
    private static Change suppress(Change change, Suppression suppression) {
        return new Change(new ArrayList<Replacement>(change.replacements()), suppression);
    }

    private TransformationsInternal() {

    }

}
