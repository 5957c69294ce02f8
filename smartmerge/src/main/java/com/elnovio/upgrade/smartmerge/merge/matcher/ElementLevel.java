/*
 * Supplies builders that accept nodes by their depth in the tree, as given by getLevel.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public final class ElementLevel {

    public static MatchKeyBuilder depthIs(int level) {
        // Accepts only nodes at exactly this depth.
        return new PredicateKeyBuilder(SmartMergeBundle.message("merge.matchHint.ElementLevel", level), (i, n) -> n.getLevel() == level);
    }

    public static MatchKeyBuilder depthGreaterThan(int level) {
        // Strictly deeper: depthGreaterThan(1) accepts level 2 but not level 1, and its hint reads
        // "> 1".
        return new PredicateKeyBuilder(SmartMergeBundle.message("merge.matchHint.ElementLevel", "> " + level), (i, n) -> n.getLevel() > level);
    }

    private ElementLevel() {
    }

}
