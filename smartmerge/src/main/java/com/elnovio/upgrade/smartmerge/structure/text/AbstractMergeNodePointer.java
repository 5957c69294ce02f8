/*
 * Base for text pointers bound to one merge node. Equality and hash code use only that node, so
 * subclasses that add identity fields must extend both methods.
 */
package com.elnovio.upgrade.smartmerge.structure.text;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.texttree.spi.TextPointer;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractMergeNodePointer implements TextPointer, ModelObject {
    @NotNull protected final MergeNode _node;

    public AbstractMergeNodePointer(@NotNull MergeNode node) {
        _node = node;
    }

    @Override
    @NotNull
    public MergeNode getMergeNode() {
        return _node;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of instanceof, a pointer of any subclass on the same node passes this check.
        if (!(o instanceof AbstractMergeNodePointer)) return false;
        AbstractMergeNodePointer that = (AbstractMergeNodePointer)o;
        return _node.equals(that._node);
    }

    @Override
    public int hashCode() {
        return _node.hashCode();
    }
}
