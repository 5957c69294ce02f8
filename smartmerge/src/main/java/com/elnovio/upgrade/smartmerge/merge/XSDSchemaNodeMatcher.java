package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.merge.matcher.ByAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.Comment;
import com.elnovio.upgrade.smartmerge.merge.matcher.ForElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.OnlyHasChildren;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameResolution;
import com.elnovio.upgrade.smartmerge.merge.matcher.TopLevelNonCommentElement;

import java.util.Arrays;
import java.util.List;

/**
 * Creates matcher to select matching elements of XSD schema files.
 */
class XSDSchemaNodeMatcher {

    // Matches every element that has "name" attribute
    private final static String[] ELEMENTS_WITH_NAME = new String[] {
            "topLevelAttribute", "topLevelComplexType", "topLevelElement", "namedGroup",
            "namedAttributeGroup", "keybase", "notation", "simpleType", "topLevelSimpleType",
            "element", "complexType", "group", "attribute", "attributeGroup",
            "unique", "key", "keyref", "notation"
    };

    // Matches every element that has "ref" attribute
    private final static String[] ELEMENTS_WITH_REF = new String[] {
            "element", "groupRef", "group", "attributeGroupRef", "keybase", "attribute"
    };

    // Matches every element that has no key attribute but possible to match only by position as they are unique
    // due to structure
    private final static String[] ELEMENTS_WITHOUT_KEY = new String[] {
            "sequence", "choice", "complexContent", "simpleContent", "restriction",
            "annotation", "documentation", "appinfo", "version", "genDate"
    };

    // Matches every element that has "namespace" attribute
    private final static String[] ELEMENTS_WITH_NAMESPACE = new String[] {
            "import", "anyAttribute"
    };

    // Matches every element that has "value" attribute
    private final static String[] ELEMENTS_WITH_VALUE = new String[] {
            "pattern", "minInclusive", "maxInclusive"
    };

    //CHECKSTYLE:OFF
    /**
     * Returns MatchKeyBuilder list for XSD Schema files.
     * Those are the rules used from the most specific to more generic.
     *
     * @return MatchKeyBuilder list used to match xsd schema nodes
     */
    static List<MatchKeyBuilder> buildMatcher() {
        // List order runs from most specific to most generic, so keep new rules in that order.
        // Each rule yields a key only when all of its parts do. A name-keyed element without a
        // "name" attribute gets nothing from the "name" rule, because ByAttribute requires the
        // attribute. It can still match through the ref rule, or by position when it has only
        // children. "element", "group" and "attribute" appear in both the name and ref lists, so
        // each picks up whichever attribute it declares. The last two rules are fallbacks.
        // Elements are matched by same resolution, name and position, and comments are matched by
        // position under the same parent.
        return Arrays.asList(
                CombinedMatchKeyBuilder.combine(new TopLevelNonCommentElement(), new ForElement("schema")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITH_NAME), new ByAttribute("name")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITH_NAMESPACE), new ByAttribute("namespace")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITH_VALUE), new ByAttribute("value")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITH_REF), new ByAttribute("ref")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITH_NAME), new OnlyHasChildren(), new SamePosition()),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement(ELEMENTS_WITHOUT_KEY), new SamePosition()),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement("extension"), new ByAttribute("base")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new ForElement("enumeration"), new ByAttribute("value")),
                CombinedMatchKeyBuilder.combine(new SameParent(), new SameResolution(), new SameElementName(), new SamePosition()),
                CombinedMatchKeyBuilder.combine(new SameParent(), new SamePosition(), Comment.isComment()));
    }
    //CHECKSTYLE:ON
}
