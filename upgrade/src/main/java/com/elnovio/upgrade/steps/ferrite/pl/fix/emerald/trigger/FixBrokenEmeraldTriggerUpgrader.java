/*
 * Repairs FormatCell elements whose element children repeat, right after one child, copies of that
 * child's descendants as the broken trigger would have rewritten them. upgrade visits every
 * FormatCell, and withoutDuplicatedElements strips the copies. If any were stripped, the cell
 * either becomes a DetailViewPanel (inside a PanelIterator under a RowIterator) in place of its
 * single-cell Row, or is replaced by a FormatCell with deep-transformed children. All Runnables
 * are collected before any runs, so detection sees the unmodified document.
 */
package com.elnovio.upgrade.steps.ferrite.pl.fix.emerald.trigger;

import com.elnovio.upgrade.steps.util.NodeFactory;

import io.vavr.Tuple2;
import io.vavr.collection.List;
import io.vavr.collection.Map;
import io.vavr.control.Option;

import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import static com.elnovio.upgrade.steps.util.FunctionalDomUtils.attributes;
import static com.elnovio.upgrade.steps.util.FunctionalDomUtils.children;
import static com.elnovio.upgrade.steps.util.FunctionalDomUtils.descendantsOf;
import static com.elnovio.upgrade.steps.util.FunctionalDomUtils.havingName;
import static com.elnovio.upgrade.steps.util.XPath.xpath;
import static io.vavr.API.List;
import static io.vavr.API.Set;
import static io.vavr.API.Tuple;
import static io.vavr.collection.List.empty;

public class FixBrokenEmeraldTriggerUpgrader {
    private static final Map<String, String> IDENTITY_TRANSFORMATIONS = Set("ContentInput", "NoteBodyInput", "PasswordInput", "PrivacyInput", "InputIterator")
            .toMap(tag -> Tuple(tag, tag));

    private static final Map<String, String> TEXT_INPUT_TRANSFORMATIONS = Set("Label", "BarInput", "ProgressInput", "ValueInputType", "Input", "AddressBookContactInput",
            "CurrencyInput", "UserInput", "ReadOnlyDocumentScript", "DocumentFilePathInput", "HiddenInput", "DateInput", "AddressAutoFillTextInput",
            "DocumentDetailsFileInput", "TextInputType", "AddressAutoFillInput", "TextAreaInput", "TextInput", "BulletPointTextInput", "ConfirmPasswordInput",
            "PreFormattedTextInput", "GroupInput", "BooleanDropdownInput", "TypeKeyInput", "TypeKeyCheckBoxGroupInput", "TypeKeyRadioInput", "ToolbarInput",
            "PickerInput", "DocumentTemplateInput", "OrgInput", "DateCriterionChoiceInput", "RangeInputBase", "ToolbarRangeInput", "AssigneeInput",
            "CheckBoxGroupInput", "RangeRadioInput", "RangeInput", "CheckBoxInput", "BooleanRadioInput", "DocumentScript", "ButtonInput",
            "LoginSubmitButton"
    ).toMap(tag -> Tuple(tag, "TextInput"));

    /**
     * Merge of two disjoint name sets: five names map to themselves and every other listed name
     * maps to TextInput. A name missing here yields no transformed node.
     */
    private static final Map<String, String> ELEMENT_NAME_TRANSFORMATIONS = IDENTITY_TRANSFORMATIONS.merge(TEXT_INPUT_TRANSFORMATIONS);

    /**
     * These attributes are copied from the FormatCell to a DetailViewPanel, and the next list from
     * the RowIterator to a PanelIterator; all other attributes are dropped.
     */
    private static final List<String> DETAIL_VIEW_PANEL_ATTRIBUTES = List("available", "desc", "hideIfEditable", "hideIfReadOnly", "id", "visible");
    private static final List<String> PANEL_ITERATOR_ATTRIBUTES = List("desc", "elementName", "hideIfEditable", "hideIfReadOnly", "id", "pageSize", "type", "value", "valueType", "visible");

    private final Document document;
    private final NodeFactory factory;

    public FixBrokenEmeraldTriggerUpgrader(final Document document) {
        this.document = document;
        this.factory = new NodeFactory(document);
    }

    public void upgrade() {
        formatCellNodes().flatMap(this::createTransformationsIfBroken).forEach(Runnable::run);
    }

    private List<Node> formatCellNodes() {
        return xpath(document, "//FormatCell").nodes();
    }

    /**
     * Example: children [A, B, C], where B and C match A's transformed descendants, leave [A],
     * length 1 against 3, so actions are built; equal lengths mean the cell is left alone.
     */
    private List<Runnable> createTransformationsIfBroken(final Node formatCell) {
        final List<Element> children = children(formatCell, Element.class);
        final List<Node> nonDuplicateChildren = withoutDuplicatedElements(children);
        if (nonDuplicateChildren.length() != children.length()) {
            return createFormatCellTransformations(formatCell, nonDuplicateChildren);
        }
        return empty();
    }

    /**
     * Keeps the head, drops the tail's leading run that matches the head's transformed descendants
     * pair by pair, then recurses on what is left. Example: A's descendants become [X, Y] and the
     * tail is [B, C, D], giving pairs (B,X), (C,Y), (D,null); if B and C match, [D] remains and
     * the result is [A, D]. The nonNull filter ends the recursion at padding nulls, which are left
     * when the tail ran out before the descendants did.
     */
    private List<Node> withoutDuplicatedElements(final List<? extends Node> children) {
        return children.headOption()
                .filter(Objects::nonNull)
                .map(firstChild -> {
                    final List<Node> transformedDescendants = transformDescendantsAsBrokenTriggerWouldHave(firstChild);
                    final List<Node> nonDuplicates = dropMatchingDuplicates(transformedDescendants, children.tail());
                    return withoutDuplicatedElements(nonDuplicates).prepend(firstChild);
                }).getOrElse(empty());
    }

    private List<Node> transformDescendantsAsBrokenTriggerWouldHave(final Node node) {
        return descendantsOf(node).flatMap(input -> shallowTransformLikeBrokenTrigger(input, empty()));
    }

    /**
     * Returns empty for an unmapped name, so callers using flatMap drop that node; a mapped name
     * gets a new element with the given children.
     */
    private Option<Node> shallowTransformLikeBrokenTrigger(final Node input, final List<Node> children) {
        return ELEMENT_NAME_TRANSFORMATIONS.get(input.getNodeName())
                .map(name -> factory.newElement(name, transformAttributesIfLabel(input), children));
    }

    /**
     * A Label gains labelAbove="true" and its label attribute becomes value, e.g. label="Name"
     * turns into value="Name" labelAbove="true"; other nodes keep their attributes.
     */
    private Map<String, String> transformAttributesIfLabel(final Node input) {
        if (input.getNodeName().equals("Label")) {
            final Map<String, String> labelAttributes = attributes(input).put("labelAbove", "true");
            return renameKey(labelAttributes, "label", "value");
        }
        return attributes(input);
    }

    private static Map<String, String> renameKey(final Map<String, String> map, final String oldKey, final String newKey) {
        return map.get(oldKey).map(value -> map.replace(Tuple(oldKey, value), Tuple(newKey, value))).getOrElse(map);
    }

    /**
     * Rebuilds the subtree bottom-up; an unmapped node is lost together with all its descendants,
     * even mapped ones.
     */
    private Option<Node> deepTransformLikeBrokenTrigger(final Node input) {
        return shallowTransformLikeBrokenTrigger(input, children(input).flatMap(this::deepTransformLikeBrokenTrigger));
    }

    /**
     * The Row case needs the cell to sit directly in a Row with no other element child; its insert
     * is listed before the row removal. Any other cell is rewritten in place.
     */
    private List<Runnable> createFormatCellTransformations(final Node formatCell, final List<Node> nonDuplicateChildren) {
        return parentRowElement(formatCell)
                .filter(this::hasSingleChildElement)
                .map(rowElement -> List(
                        convertToPanelIteratorOrDVP(formatCell, nonDuplicateChildren),
                        xpath(rowElement).remove()))
                .getOrElse(() -> replaceByFormatCellWithTransformedChildren(formatCell, nonDuplicateChildren));
    }

    private Option<Node> parentRowElement(final Node formatCell) {
        return xpath(formatCell, "..").nodes().find(havingName("Row"));
    }

    private boolean hasSingleChildElement(final Node node) {
        return children(node, Element.class).length() == 1;
    }

    /**
     * The panel is built first; if the cell's grandparent is a RowIterator, the panel is wrapped
     * in a PanelIterator and inserted relative to the great-grandparent, otherwise it is inserted
     * relative to the grandparent.
     */
    private Runnable convertToPanelIteratorOrDVP(final Node cell, final List<Node> children) {
        final Node detailViewPanel = convertToDetailViewPanel(cell, children);
        return xpath(cell, "../..").nodes().find(havingName("RowIterator"))
                .map(rowIterator -> convertToPanelIterator(rowIterator, detailViewPanel))
                .map(panelIterator -> xpath(cell, "../../..").insert(panelIterator))
                .getOrElse(() -> xpath(cell, "../..").insert(detailViewPanel));
    }

    /**
     * The new cell copies the old cell's attributes and holds deep-transformed children; it is
     * inserted before the old cell is removed, both addressed from the old cell.
     */
    private List<Runnable> replaceByFormatCellWithTransformedChildren(final Node formatCell, final List<Node> children) {
        final Element newCell = factory.newElement("FormatCell", attributes(formatCell),
                children.flatMap(this::deepTransformLikeBrokenTrigger));
        return List(
                xpath(formatCell).insert(newCell),
                xpath(formatCell).remove());
    }

    private Node convertToPanelIterator(final Node node, final Node child) {
        return factory.newElement("PanelIterator", attributes(node).filter(this::attributeSupportedByPanelIterator), List(child));
    }

    private Node convertToDetailViewPanel(final Node formatCell, final List<Node> children) {
        return factory.newElement("DetailViewPanel", attributes(formatCell).filter(this::attributeSupportedByDVP), List(factory.newElement("InputColumn", children)));
    }

    private boolean attributeSupportedByPanelIterator(final Tuple2<String, String> attribute) {
        return PANEL_ITERATOR_ATTRIBUTES.contains(attribute._1);
    }

    private boolean attributeSupportedByDVP(final Tuple2<String, String> attribute) {
        return DETAIL_VIEW_PANEL_ATTRIBUTES.contains(attribute._1);
    }

    /**
     * Pads the shorter side with null and drops the leading matching pairs; the result is the tail
     * from the first mismatch on, possibly ending in nulls where the tail was shorter.
     */
    private static List<Node> dropMatchingDuplicates(final List<Node> transformedDescendants, final List<? extends Node> children) {
        return children
                .zipAll(transformedDescendants, null, null)
                .map(pair -> pair.apply(PotentialDuplicates::new))
                .dropWhile(PotentialDuplicates::match)
                .map(nodes -> nodes.potentialDuplicate);
    }
}
