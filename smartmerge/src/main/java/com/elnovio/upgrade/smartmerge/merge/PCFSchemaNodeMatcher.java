/*
 * Assembles the ordered list of match-key builders for PCF schema files by joining small matcher
 * pieces (attribute values, element names, parent, position, depth) with
 * CombinedMatchKeyBuilder.combine. The constant attribute and element-name lists feed
 * buildMatcher. Its helper matchByAttribute turns each attribute into three builders, and
 * withSameParent wraps a builder so it also requires the same parent. buildMatcher joins the
 * groups in a fixed order: variants restricted to the same parent come before the same builders
 * without that check, and the parent-and-position local builders come last. Each call builds fresh
 * builders and lists; only the constant lists are shared.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.merge.matcher.ByAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByDisplayKeyCall;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByFunctionName;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByUniqueAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.ElementLevel;
import com.elnovio.upgrade.smartmerge.merge.matcher.ElementNameEndsWith;
import com.elnovio.upgrade.smartmerge.merge.matcher.Empty;
import com.elnovio.upgrade.smartmerge.merge.matcher.ForElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.OnlyChild;
import com.elnovio.upgrade.smartmerge.merge.matcher.RenamedElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameOrEmptyValues;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameValues;
import com.elnovio.upgrade.smartmerge.merge.matcher.TopLevelNonCommentElement;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PCFSchemaNodeMatcher {

    /**
     * Attributes matched one at a time through matchByAttribute. With these 14 names, each use
     * yields 42 builders: once with ByUniqueAttribute and once with ByAttribute.
     */
    private static final List<String> stringAttributes = Arrays.asList(
            "caption",
            "condition",
            "dataValues",
            "def",
            "elementName",
            "filter",
            "iterator",
            "label",
            "location",
            "name",
            "sortBy",
            "title",
            "value",
            "widget"
    );

    /**
     * Attributes matched through ByDisplayKeyCall; the two names give 6 builders.
     */
    private static final List<String> displayKeyAttributes = Arrays.asList(
            "label",
            "title"
    );

    /**
     * The one attribute matched through ByFunctionName, giving 3 builders; signature is also used
     * by the EntryPoint builder in globalBuilders.
     */
    private static final List<String> functionAttributes = Collections.singletonList(
            "signature"
    );


    /**
     * Element names that the fourth local-only builder pairs by parent and position alone, without
     * looking at attributes.
     */
    public static final List<String> matchByPosition = Arrays.asList(
            "PCF",
            "InputFooterSection",
            "PanelRow",
            "Row",
            "TitleBar",
            "Toolbar",
            "ToolbarButtonSet",
            "EditButtons",
            "IteratorButtons",
            "TreeButtons",
            "WizardButtons",
            "PostOnChange",
            "Code",
            "Verbatim",
            "InputDivider",
            "MenuItemDivider",
            "PageRefDivider",
            "PanelDivider",
            "PanelRefDivider",
            "ToolbarDivider"
    );


    /**
     * Returns 124 builders. Most groups appear twice: first wrapped with SameParent, then on their
     * own.
     */
    public static List<MatchKeyBuilder> buildMatcher() {
        // Two builders for the root: any top-level non-comment element, and an element at depth 2
        // that is the only child and keeps the same element name.
        List<MatchKeyBuilder> pcfTopLevelWidget = Arrays.asList(
                new TopLevelNonCommentElement(),
                CombinedMatchKeyBuilder.combine(
                        ElementLevel.depthIs(2),
                        new OnlyChild(),
                        new SameElementName()
                )
        );

        // Matches on the id and mode attributes together with the element name. Used twice below,
        // first restricted to the same parent and then without that restriction.
        List<MatchKeyBuilder> highPriority = Collections.singletonList(
                CombinedMatchKeyBuilder.combine(
                        new ByAttribute(
                                "id",
                                "mode"
                        ),
                        new SameElementName()
                )
        );

        // Each rename builder pairs elements whose names are the two passed to RenamedElement,
        // keyed on the name or parent attribute. The same three instances are listed again in
        // renameMatchKeyBuilders.
        MatchKeyBuilder renameVariable = CombinedMatchKeyBuilder.combine(
                new ByAttribute(true, "name"),
                new RenamedElement("Variable", "Require")
        );

        MatchKeyBuilder renameQuickCreateCheckWizard = CombinedMatchKeyBuilder.combine(
                new ByAttribute(true, "parent"),
                new RenamedElement("QuickCreateCheckWizard", "Wizard")
        );

        MatchKeyBuilder renameNormalCreateCheckWizard = CombinedMatchKeyBuilder.combine(
                new ByAttribute(true, "parent"),
                new RenamedElement("NormalCreateCheckWizard", "Wizard")
        );

        // Ten builders keyed on ids, a function name in def, and specific attributes. All ten are
        // used with the parent check, but only seven are used without it.
        List<MatchKeyBuilder> globalBuilders = Arrays.asList(
                CombinedMatchKeyBuilder.combine(
                        new ByUniqueAttribute("id"),
                        new SameElementName()
                ),
                CombinedMatchKeyBuilder.combine(
                        new ByUniqueAttribute("id"),
                        new ElementNameEndsWith("Input")
                ),
                CombinedMatchKeyBuilder.combine(
                        new ByUniqueAttribute("id"),
                        new ElementNameEndsWith("Cell")
                ),
                renameVariable,
                renameQuickCreateCheckWizard,
                renameNormalCreateCheckWizard,
                CombinedMatchKeyBuilder.combine(
                        new ByFunctionName("def"),
                        new SameElementName()
                ),
                CombinedMatchKeyBuilder.combine(
                        new ByAttribute("locationParam"),
                        new ForElement("EntryPointParameter", "ExitPointParameter")
                ),
                CombinedMatchKeyBuilder.combine(
                        new ByAttribute("criteriaName"),
                        new ForElement("SearchPanel")
                ),
                CombinedMatchKeyBuilder.combine(
                        new ByAttribute(true, "signature"),
                        new ElementNameEndsWith("EntryPoint")
                )
        );

        // ctor runs once per attribute and per pass, so every combined builder gets its own
        // attribute matcher instance.
        List<MatchKeyBuilder> displayKeyBuilders = matchByAttribute(displayKeyAttributes, ByDisplayKeyCall::new);
        List<MatchKeyBuilder> functionBuilders = matchByAttribute(functionAttributes, ByFunctionName::new);
        // The same 14 attributes twice. The unique-value builders are used only without the parent
        // check, and the plain ByAttribute builders only with it.
        List<MatchKeyBuilder> stringAttributeBuilders = matchByAttribute(stringAttributes, ByUniqueAttribute::new);
        List<MatchKeyBuilder> nonUniqueStringAttributeBuilders = matchByAttribute(stringAttributes, ByAttribute::new);

        // Seven builders that each require the same parent; they come last. The PanelColumn pair
        // first matches an empty column at the same position, then falls back to any PanelColumn
        // under the same parent.
        List<MatchKeyBuilder> localOnlyBuilders = Arrays.asList(
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new SamePosition(),
                        new Empty(),
                        new ForElement("PanelColumn")
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new ForElement("PanelColumn")
                ),


                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new SameElementName(),
                        new SameValues()
               ),

                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new SamePosition(),
                        new ForElement(matchByPosition)
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new ByAttribute("id"),
                        new ElementNameEndsWith("Input")
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new ByAttribute("id"),
                        new ElementNameEndsWith("Cell")
                ),
                CombinedMatchKeyBuilder.combine(
                        new SameParent(),
                        new SamePosition(),
                        new SameElementName(),
                        new SameOrEmptyValues(),
                        ElementLevel.depthGreaterThan(2)
                )
        );

        // Holds the very instances placed in globalBuilders. Because equals is reflexive, the
        // contains check below finds them and keeps the renames out of the pass without parent
        // checks.
        List<MatchKeyBuilder> renameMatchKeyBuilders = Arrays.asList(
                renameVariable,
                renameNormalCreateCheckWizard,
                renameQuickCreateCheckWizard
        );


        // Order of the result: 2 top-level, 1 high-priority with parent, 1 high-priority without
        // parent, then with the parent check 10 global, 6 display-key, 3 function and 42 attribute
        // builders. After those come 7 global, 3 function, 42 unique-attribute and 7 local
        // builders, for 124 in all.
        return StreamUtil.concat(
                pcfTopLevelWidget.stream(),
                highPriority.stream().map(PCFSchemaNodeMatcher::withSameParent),
                highPriority.stream(),
                globalBuilders.stream().map(PCFSchemaNodeMatcher::withSameParent),
                displayKeyBuilders.stream().map(PCFSchemaNodeMatcher::withSameParent),
                functionBuilders.stream().map(PCFSchemaNodeMatcher::withSameParent),
                nonUniqueStringAttributeBuilders.stream().map(PCFSchemaNodeMatcher::withSameParent),

                // From here on, matching is done without checking parents.
                globalBuilders.stream().filter(b -> !renameMatchKeyBuilders.contains(b)),
                functionBuilders.stream(),
                stringAttributeBuilders.stream(),

                localOnlyBuilders.stream()
        ).collect(Collectors.toList());
    }

    /**
     * Puts SameParent ahead of the given builder inside one combined builder.
     */
    private static MatchKeyBuilder withSameParent(MatchKeyBuilder builder) {
        return CombinedMatchKeyBuilder.combine(
                new SameParent(),
                builder
        );
    }

    /**
     * Returns three builders per attribute, grouped by element-name rule rather than by attribute.
     * For label and title the order is: label/same name, title/same name, label/Input,
     * title/Input, label/Cell, title/Cell.
     */
    private static List<MatchKeyBuilder> matchByAttribute(
            List<String> stringAttributes,
            Function<String, MatchKeyBuilder> ctor
    ) {
        return StreamUtil.concat(
            stringAttributes.stream().map(attr -> CombinedMatchKeyBuilder.combine(
                    ctor.apply(attr),
                    new SameElementName()
            )),
            stringAttributes.stream().map(attr -> CombinedMatchKeyBuilder.combine(
                    ctor.apply(attr),
                    new ElementNameEndsWith("Input")
            )),
            stringAttributes.stream().map(attr -> CombinedMatchKeyBuilder.combine(
                    ctor.apply(attr),
                    new ElementNameEndsWith("Cell")
            ))
        ).collect(Collectors.toList());
    }
}
