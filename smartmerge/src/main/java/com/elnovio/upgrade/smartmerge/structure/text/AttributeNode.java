/*
 * Represents one named attribute of a merge node as a model object, so the layout can treat an
 * attribute as its own unit. Reflecting follows the node's link and keeps the attribute name.
 * Equality and hashing combine node and name.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public final class AttributeNode implements ModelObject {
    @NotNull private final MergeNode _mergeNode;
    @NotNull private final String _attributeName;

    public AttributeNode(@NotNull MergeNode mergeNode, @NotNull String attributeName) {
        _mergeNode = mergeNode;
        _attributeName = attributeName;
    }

    @Override
    @NotNull public MergeNode getMergeNode() {
        return _mergeNode;
    }

    @NotNull
    public String getAttributeName() {
        return _attributeName;
    }

    public Mergeable attribute() {
        return _mergeNode.attribute(_attributeName);
    }

    @Override
    public Mergeable getTargetContent() {
        return attribute();
    }

    @Override
    public Optional<? extends ModelObject> reflect(LinkType linkType) {
        // The result is empty when the linked node is absent or lacks this attribute, because map
        // turns the null from the lambda into an empty Optional.
        return _mergeNode.reflect(linkType).map(n -> {
            final Mergeable attribute = n.attribute(_attributeName);
            return attribute != null ? new AttributeNode(n, _attributeName) : null;
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AttributeNode that = (AttributeNode)o;
        return _mergeNode.equals(that._mergeNode) && _attributeName.equals(that._attributeName);
    }

    @Override
    public int hashCode() {
        int result = _mergeNode.hashCode();
        // Combines the two fields that equals compares, using the usual 31 multiplier.
        result = 31 * result + _attributeName.hashCode();
        return result;
    }

    @Override public String toString() {
        // For example, a node named item with attribute id prints as item@id.
        return _mergeNode.getName() + "@" + _attributeName;
    }
}
