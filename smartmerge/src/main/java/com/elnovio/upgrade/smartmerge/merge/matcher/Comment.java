/*
 * Supplies a builder that accepts only comment nodes, through a PredicateKeyBuilder carrying a
 * localized hint.
 */
package com.elnovio.upgrade.smartmerge.merge.matcher;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

public final class Comment {

    private Comment() {
    }

    public static MatchKeyBuilder isComment() {
        return new PredicateKeyBuilder(SmartMergeBundle.message("merge.matchHint.Comment"), (i, n) -> n.isComment());
    }

}
