package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.merge.matcher.ByAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByUniqueAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.Comment;
import com.elnovio.upgrade.smartmerge.merge.matcher.ForElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.HasNoChildren;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameResolution;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameValues;
import com.elnovio.upgrade.smartmerge.merge.matcher.TopLevelNonCommentElement;

import java.util.Arrays;
import java.util.List;

import static com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder.combine;

/**
 * Match-key builders for generic XML files; each entry joins its criteria with combine, so a node
 * pair needs every criterion in that entry.
 */
class GenericXmlSchemaMatcher {
  /**
   * Builds new builder instances on every call. The list from Arrays.asList is fixed-size, so add
   * or remove throws UnsupportedOperationException.
   */
  static List<MatchKeyBuilder> buildMatcher() {
    // Entries go from file-wide unique attributes, to attributes unique among siblings, to
    // position-based fallbacks. Only the name-based entries add SameResolution; the id-based ones
    // do not.
    return Arrays.asList(
        //One of root elements
        combine(new TopLevelNonCommentElement()),

        //ID attribute (opposite to name) is unique for an entire file
        combine(new ByUniqueAttribute("id"), new SameElementName()),

        //Name attribute is unique for an entire file
        combine(new ByUniqueAttribute("name"), new SameElementName(), new SameResolution()),

        //ID attribute is unique within the node's siblings
        combine(new SameParent(), new SameElementName(), new ByAttribute(new String[]{"id"})),

        //Name attribute is unique within the node's siblings
        combine(new SameParent(), new SameElementName(), new ByAttribute(new String[]{"name"}), new SameResolution()),

        //Key attribute is unique within the node's siblings
        combine(new SameParent(), new SameElementName(), new ByAttribute(new String[]{"key"})),

        //Pattern is unique within the node's siblings in NumberFormat
        combine(new SameParent(), new SamePosition(), new ByAttribute(new String[]{"pattern"}), new ForElement("numberFormat")),

        //Leaf element with the same values under the same parent
        combine(new SameParent(), new SameElementName(), new HasNoChildren(), new SameValues(), new SameResolution()),

        //Put matched node to the same parent
        combine(new SameParent(), new SameElementName(), new SameValues(), new SameResolution()),

        //Put changed node to the same parent in the same order
        combine(new SameParent(), new SameResolution(), new SameElementName(), new SamePosition()),
        combine(new SameElementName(), new SameValues(), new SamePosition(), new SameResolution(), new ForElement("CronSchedule")),
        combine(new SameElementName(), Comment.isComment()),
        combine(Comment.isComment(), new SamePosition()),
        combine(new SameParent(), new ForElement("Row"), new ByAttribute(new String[]{"ss:AutoFitHeight"}))
    );
  }
}
