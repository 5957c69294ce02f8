package com.elnovio.upgrade.smartmerge.structure.text;

import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;

import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public final class RangeSearchUtil {

    /**
     * Finds the beginning of the range that follows {@code from} and has a merge conflict.
     * @param textTree the text tree.
     * @param from the caret location after which to search.
     * @return the resulting range, or null if not found.
     */
    public static Range findNextConflict(TextTree textTree, int from) {
        return findRangeInternal(textTree, from, Integer.MAX_VALUE, true, RangeSearchUtil::isUnresolvedConflict);
    }

    /**
     * Finds the beginning of the range that is before {@code from} and has a merge conflict.
     * @param textTree the text tree.
     * @param from the caret location before which to search.
     * @return the resulting range, or null if not found.
     */
    public static Range findPrevConflict(TextTree textTree, int from) {
        return findRangeInternal(textTree, from, 0, false, RangeSearchUtil::isUnresolvedConflict);
    }

    /**
     * Finds the beginning of the range that follows {@code from} and has a change.
     * @param textTree the text tree.
     * @param from the caret location after which to search.
     * @return the resulting range, or null if not found.
     */
    public static Range findNextChange(TextTree textTree, int from) {
        return findRangeInternal(textTree, from, Integer.MAX_VALUE, true, RangeSearchUtil::isChange);
    }

    /**
     * Finds the beginning of the range that precedes {@code from} and has a change.
     * @param textTree the text tree.
     * @param from the caret location before which to search.
     * @return the resulting range, or null if not found.
     */
    public static Range findPrevChange(TextTree textTree, int from) {
        return findRangeInternal(textTree, from, 0, false, RangeSearchUtil::isChange);
    }

    @Nullable
    private static Range findRangeInternal(TextTree textTree, int from, int to, boolean forward, Predicate<Range> predicate) {
        for (Range range : textTree.iterate(from, to)) {
            // skip the range starting at the current location
            if (from == range.getStart()) {
                continue;
            }

            // Forward searches ignore ranges starting before from even if iterate returns them.
            // Backward searches accept every range returned.
            if (!forward || range.getStart() >= from) {
                if (predicate.test(range)) {
                    return range;
                }
            }
        }
        // Returns null when nothing matches, including when from is already at the last match in
        // the search direction.
        return null;
    }

    private RangeSearchUtil() {}

    private static boolean isUnresolvedConflict(Range range) {
        return featureContentPointer(range)
            .filter(fcp -> !XmlMergeNodeTextMapping.isEndTag(range.getSource()))
            .filter(fcp -> fcp.getContent().getResolution() == Resolution.UNRESOLVED)
            .map(fcp -> fcp.getContent().getMergeStatus().isConflict())
            .orElse(false);
    }

    private static boolean isChange(Range range) {
        return featureContentPointer(range)
            .filter(fcp -> !XmlMergeNodeTextMapping.isEndTag(range.getSource()))
            .filter(fcp -> fcp.getContent().getMergeStatus() != MergeStatus.UNCHANGED)
            .map(fcp -> XmlMergeNodeTextMapping.isStartTag(range.getSource()) || !fcp.getMergeNode().getMergeStatus().isAddition())
            .orElse(false);
    }

    private static Optional<FeatureContentPointer> featureContentPointer(Range range) {
        return optionalCast(range.getSource(), FeatureContentPointer.class);
    }

    private static <T> Optional<T> optionalCast(Object object, Class<T> clazz) {
        // A null object and an object of the wrong type both give empty, so non-pointer sources
        // never match.
        return Optional.ofNullable(object).filter(clazz::isInstance).map(clazz::cast);
    }
}
