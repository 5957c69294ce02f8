/*
 * Supplies three match-key builders for Solr configuration XML, in a fixed order.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.Comment;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.NotTopLevelElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition;
import com.elnovio.upgrade.smartmerge.merge.matcher.TopLevelNonCommentElement;

import java.util.Arrays;
import java.util.List;

class SolrConfigMatcher {
    /**
     * Top-level non-comment elements pair by element name alone. Deeper elements need the same
     * parent, name and position. Comments pair by element name with no parent or position check.
     */
    static List<MatchKeyBuilder> buildMatcher() {
        return Arrays.asList(
                CombinedMatchKeyBuilder.combine(
                        new TopLevelNonCommentElement(),
                        new SameElementName()
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new SameElementName(),
                        new SamePosition(),
                        new NotTopLevelElement()
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameElementName(),
                        Comment.isComment()
                )
        );
    }
}
