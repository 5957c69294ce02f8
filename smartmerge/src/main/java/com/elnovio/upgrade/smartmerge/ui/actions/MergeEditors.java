/*
 * Holds the four text-tree editors of a three-way merge: base, left and right, plus the persisting
 * merge editor. Static helpers read an editor's root merge node, that root's link type, and
 * whether the tree mapping has a comparator; the move actions use these helpers.
 */
package com.elnovio.upgrade.smartmerge.ui.actions;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.smartmerge.editor.PersistingTextTreeEditor;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.List;

public class MergeEditors {

    /**
     * Assumes the tree's root source is a MergeNode; the cast fails otherwise.
     */
    public static MergeNode getRoot(TextTreeEditor editor) {
        return (MergeNode) editor.getDocument().getTextTree().getRootSource();
    }

    public static boolean hasComparator(TextTreeEditor editor) {
        return editor.getDocument().getTextTree().getMapping().hasComparator();
    }

    public static LinkType getEditorLinkType(TextTreeEditor editor) {
        return getRoot(editor).getLinkType();
    }

    public final TextTreeEditor _base;
    public final TextTreeEditor _left;
    public final TextTreeEditor _right;
    public final PersistingTextTreeEditor _merge;

    public MergeEditors(TextTreeEditor base,
                        TextTreeEditor left,
                        TextTreeEditor right,
                        PersistingTextTreeEditor merge) {
        _base = base;
        _left = left;
        _right = right;
        _merge = merge;
    }

    public PersistingTextTreeEditor getMergeEditor() {
        return _merge;
    }

    /**
     * Immutable list in the order base, left, right; getAllEditors appends the merge editor last.
     */
    public List<TextTreeEditor> getSourceEditors() {
        return ImmutableList.of(_base, _left, _right);
    }

    public List<TextTreeEditor> getAllEditors() {
        return ImmutableList.of(_base, _left, _right, _merge);
    }

    /**
     * The first editor whose root link type matches wins, checked in the order base, left, right,
     * merge; get() throws NoSuchElementException when none matches.
     */
    public TextTreeEditor getEditorByLinkType(LinkType linkType) {
        return getAllEditors().stream()
                .filter(e -> getEditorLinkType(e) == linkType)
                .findFirst().get();
    }
}
