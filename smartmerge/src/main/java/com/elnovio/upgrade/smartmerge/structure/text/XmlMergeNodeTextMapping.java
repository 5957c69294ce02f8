/*
 * Lays out a merge node tree as indented XML text, for display or, in save mode, for writing. At
 * nesting 0 the node must be #root; the XML declaration is written and each child goes to the
 * builder. Deeper calls render one element, and each of its attributes is passed on as an
 * AttributeNode composite, which build routes to renderAttribute. Node features become pointers,
 * while tags, indentation and comment markers are verbatim text. Save mode drops deleted parts and
 * ignores the comparator.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elnovio.upgrade.smartmerge.editor.InsertionTransformer;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Resolution;
import com.elnovio.upgrade.smartmerge.structure.storage.Content;
import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;
import com.elnovio.upgrade.smartmerge.texttree.spi.TextPointer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class XmlMergeNodeTextMapping implements Mapping {
    /**
     * Hint placed on the closing-tag name pointer so it can be told apart from the opening one; it
     * is compared with equals.
     */
    static final Object END_TAG = "END_TAG";
    private final boolean _useCDATA;
    private final Comparator<MergeNode> _comparator;
    private final boolean _forSave;

    public XmlMergeNodeTextMapping(boolean useCDATA) {
        this(useCDATA, false, null);
    }

    private XmlMergeNodeTextMapping(boolean useCDATA, boolean forSave, Comparator<MergeNode> comparator) {
        _useCDATA = useCDATA;
        _forSave = forSave;
        _comparator = comparator;
    }

    @Override
    public XmlMergeNodeTextMapping forSave() {
        return new XmlMergeNodeTextMapping(_useCDATA, true, _comparator);
    }

    @Override
    public XmlMergeNodeTextMapping withComparator(Comparator<MergeNode> comparator) {
        return new XmlMergeNodeTextMapping(_useCDATA, _forSave, comparator);
    }

    @Override
    public boolean hasComparator() {
        return _comparator != null;
    }

    @Override
    public void build(Mapping.Builder builder, Object source, int nesting) {
        if (source instanceof AttributeNode) {
            renderAttribute(builder, (AttributeNode)source);
            return;
        }

        final MergeNode node = (MergeNode)source;

        if (nesting == 0) {
            Preconditions.checkState("#root".equals(node.getName()), "Top-level element must be document element");
            builder.verbatim("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            renderChildren(builder, node);
        } else {
            renderElement(builder, node, node.hasCommentedParent(), nesting);
        }
    }

    private void renderElement(Mapping.Builder builder, MergeNode node, boolean hasCommentedParent, int nesting) {
        // Two spaces per level below the first; for example, nesting 3 gives four spaces.
        final String indent = Strings.repeat("  ", nesting - 1);
        // Only the outermost commented element gets XML comment markers, because XML comments
        // cannot nest.
        final boolean elementIsCommented = node.getResolution() == Resolution.COMMENTED && !hasCommentedParent;
        if (elementIsCommented) {
            builder.verbatim(indent).verbatim("<!--\n");
        }

        final Content text = node.trait("#text");
        final boolean hasText = text != null && (!_forSave || text.resolution() != Resolution.DELETED);
        final boolean hasChildren = !node.getChildren().isEmpty();
        // An element with neither text nor children is written self-closed with no end tag.
        final boolean isEmpty = !hasText && !hasChildren;

        if (node.isComment() && (node.getResolution() != Resolution.DELETED || !_forSave)) {
            Preconditions.checkState(!hasChildren, "comment cannot have children");
            renderComment(builder, node, indent);
        } else {
            renderElementStart(builder, node, indent, isEmpty);

            if (hasChildren) {
                renderChildren(builder, node);
                // The children end with a newline, so this indent aligns the text or closing tag
                // that follows.
                builder.verbatim(indent);
            }
            if (hasText) {
                renderText(builder, indent, node);
            }

            if (!isEmpty) {
                renderElementEnd(builder, node);
            }

            if (elementIsCommented) {
                builder.verbatim(indent).verbatim("-->\n");
            }
        }
    }

    private void renderChildren(Mapping.Builder builder, MergeNode node) {
        builder.verbatim("\n");
        List<MergeNode> children = node.getChildren();
        if (_comparator != null && !_forSave) {
            // The sort works on a copy, so the node's own child list keeps its order.
            children = new ArrayList<>(children);
            children.sort(_comparator);
        }

        for (MergeNode child : children) {
            // Fails if a child's parent link disagrees with the list it was taken from.
            Preconditions.checkState(child.getParent().equals(node));
            if (child.getResolution() != Resolution.DELETED || !_forSave) {
                builder.composite(child);
            }
        }
    }

    private void renderElementStart(Mapping.Builder builder, MergeNode node, String indent, boolean emptyElement) {
        builder.verbatim(indent).verbatim("<").simple(new FeatureContentPointer(node, "#self"));
        renderAttributes(builder, node, indent);
        // A self-closed element ends its line here; otherwise > is followed by the children or the
        // text.
        builder.verbatim(emptyElement ? "/>\n" : ">");
    }

    private void renderElementEnd(Mapping.Builder builder, MergeNode node) {
        builder.verbatim("</").simple(new FeatureContentPointer(node, "#self", END_TAG)).verbatim(">\n");
    }

    private void renderText(Mapping.Builder builder, String indent, MergeNode node) {
        // In save mode no newline or indent surrounds the text, so it is written exactly as
        // stored; in the view it sits on its own indented line.
        final String spanner = _forSave ? "" : ("\n" + indent);

        if (node.getChildren().isEmpty()) {
            builder.verbatim(spanner);
        }

        Content text = node.trait("#text");
        if (text.resolution() == Resolution.COMMENTED) {
            builder.verbatim(node.isInCommentedChain() ? "/*" : "<!--");
            builder.verbatim(spanner);
        }

        FeatureContentPointer textPointer = new FeatureContentPointer(node, "#text", inputText -> InsertionTransformer.transformText(inputText, _useCDATA));
        if (_useCDATA) {
            builder.verbatim("<![CDATA[").simple(textPointer).verbatim("]]>");
        } else {
            builder.simple(textPointer);
        }

        if (text.resolution() == Resolution.COMMENTED) {
            builder.verbatim(spanner).verbatim(node.isInCommentedChain() ? "*/" : "-->").verbatim(spanner);
        }
    }

    /**
     * A node maps to itself, a pointer to its node, and null to null. An AttributeNode is not an
     * AbstractMergeNodePointer, so it falls through to the exception.
     */
    static MergeNode closestNode(Object source) {
        if(source == null) {
            return null;
        } else if (source instanceof MergeNode) {
            return (MergeNode)source;
        } else if (source instanceof AbstractMergeNodePointer) {
            return ((AbstractMergeNodePointer)source).getMergeNode();
        } else {
            throw new IllegalArgumentException();
        }
    }

    private void renderAttributes(Mapping.Builder builder, MergeNode node, String indent) {
        final Map<String, Content> traits = node.traits();

        // Keys starting with # are features such as #text, not XML attributes. The remaining names
        // are sorted, so attribute order does not depend on the map.
        traits.entrySet().stream()
            .filter(e -> !e.getKey().startsWith("#"))
            .filter(attr -> !_forSave || attr.getValue().resolution() != Resolution.DELETED)
            .map(Map.Entry::getKey)
            .sorted()
            .forEach(attributeName -> {
                builder.verbatim("\n");
                builder.verbatim(indent).verbatim("  ");
                builder.composite(new AttributeNode(node, attributeName));
            });
    }

    private void renderAttribute(Mapping.Builder builder, AttributeNode attributeNode) {
        builder.verbatim(attributeNode.getAttributeName());
        final FeatureContentPointer attributeValuePointer = new FeatureContentPointer(
            attributeNode.getMergeNode(),
            attributeNode.getAttributeName(),
            InsertionTransformer::transformAttributeValue);

        // Example: attribute id with value x renders as id="x", and inserted value text passes
        // through transformAttributeValue.
        builder.verbatim("=\"").simple(attributeValuePointer).verbatim("\"");
    }

    private void renderComment(Mapping.Builder builder, MergeNode node, String indent) {
        boolean hasCommentedParent = node.hasCommentedParent();
        builder.verbatim(indent).verbatim(hasCommentedParent ? "/* " : "<!-- ");
        builder.simple(new FeatureContentPointer(node, "#self"));
        builder.verbatim(hasCommentedParent ? " */" : " -->").verbatim("\n");
    }

    static boolean isEndTag(Object modelObject) {
        // In this code the END_TAG hint is set only by renderElementEnd.
        return END_TAG.equals(TextPointer.getHint(modelObject));
    }

    public static boolean isStartTag(Object modelObject) {
        // Comment pointers also use #self without a hint, so they count as start tags here too.
        return modelObject instanceof FeatureContentPointer
            && "#self".equals(((FeatureContentPointer)modelObject).getFeatureName())
            && !END_TAG.equals(TextPointer.getHint(modelObject));
    }

}
