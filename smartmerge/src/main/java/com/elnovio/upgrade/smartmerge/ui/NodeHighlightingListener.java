/*
 * Keeps caret-based highlighting in sync across several text tree editors. install registers each
 * editor and attaches a caret listener to it. When a caret moves, the range under it is mapped
 * into each registered editor's side by that editor's link type, and the matching ranges are
 * highlighted there. The other editors also scroll to their first match and put their caret on it,
 * unless the shared auto-scroll switch is off; in that case only the originating editor is
 * updated. The _updating flag is shared by all caret listeners of one instance and keeps those
 * caret moves from starting another round.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.editor.TextTreeDocumentHighlighter;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.text.FeatureContentPointer;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.texttree.Range;
import com.elnovio.upgrade.smartmerge.texttree.TextTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.DocumentRange;
import org.fife.ui.rsyntaxtextarea.RSyntaxUtilities;
import org.jetbrains.annotations.NotNull;

public class NodeHighlightingListener {

    private final List<TextTreeEditor> _textAreas = new ArrayList<>();
    private static final String IS_HIGHLIGHTED = "isHighlighted";
    /**
     * Static, so toggling it affects every instance and every editor at once.
     */
    private static boolean _isAutoScrollEnabled = true;
    private boolean _updating = false;

    /**
     * Reads the flag written by highlight; an editor that was never highlighted has no such
     * property and reports false.
     */
    public static boolean isEditorHighlighted(TextTreeEditor editor) {
        return Boolean.TRUE.equals(editor.getClientProperty(IS_HIGHLIGHTED));
    }

    public static boolean isAutoScrollEnabled() {
        return _isAutoScrollEnabled;
    }

    public static void toggleAutoScroll() {
        _isAutoScrollEnabled = !_isAutoScrollEnabled;
    }

    public void install(TextTreeEditor... editors) {
        for (TextTreeEditor editor : editors) {
            _textAreas.add(editor);
            editor.getCaret().addChangeListener(new CaretListener(editor));
        }
    }

    private void highlightFromEditor(TextTreeEditor originator) {
        int pos = originator.getCaretPosition();
        TextTree textTree = originator.getDocument().getTextTree();
        Range range = textTree.findAt(pos, true);
        // With no range at the caret, highlights are cleared in every editor, or only in the
        // originator when auto-scroll is off.
        if (range == null) {
            for (TextTreeEditor textArea : _textAreas) {
                highlight(originator, textArea, Optional.empty());
            }
        }
        else {
            ModelObject source = (ModelObject)range.getSource();
            if (source instanceof MergeNode) {
                // A whole node under the caret is replaced by its "#self" feature pointer, the
                // same form findCommonFeature produces for a reflected ancestor.
                source = new FeatureContentPointer((MergeNode)source, "#self");
            }
            for (TextTreeEditor textArea : _textAreas) {
                TextTree t = textArea.getDocument().getTextTree();
                // Each editor's side is given by the link type of its tree's root node.
                LinkType linkType = ((MergeNode)t.getRootSource()).getLinkType();
                highlight(originator, textArea, findCommonFeature(source, linkType));
            }
        }
    }

    /**
     * Finds what to highlight on the linkType side. It uses the source's own reflection if one
     * exists. Otherwise it takes the nearest node, starting with the source's own node and walking
     * up through its ancestors, that has a reflection, pointed at by its "#self" feature. It
     * returns empty if nothing up to the root reflects.
     */
    static Optional<? extends ModelObject> findCommonFeature(ModelObject source, LinkType linkType) {
        Optional<? extends ModelObject> reflection = source.reflect(linkType);
        if (reflection.isPresent()) {
            return reflection;
        }

        for (MergeNode node = source.getMergeNode(); node != null; node = node.getParent()) {
            Optional<MergeNode> reflectedNode = node.reflect(linkType);
            if (reflectedNode.isPresent()) {
                return Optional.of(new FeatureContentPointer(reflectedNode.get(), "#self"));
            }
        }
        return Optional.empty();
    }

    private void highlight(TextTreeEditor originator, TextTreeEditor textArea, @NotNull Optional<? extends ModelObject> source) {
        if (originator != textArea && !_isAutoScrollEnabled) {
            return;
        }
        TextTree textTree = textArea.getDocument().getTextTree();
        TextTreeDocumentHighlighter highlighter = (TextTreeDocumentHighlighter) textArea.getHighlighter();
        List<Range> ranges = source.map(textTree::findRangeBySource).orElse(Collections.emptyList());
        // Set whether or not anything matched, so isEditorHighlighted reports false after an
        // unmatched caret move.
        textArea.putClientProperty(IS_HIGHLIGHTED, !ranges.isEmpty());
        highlighter.clearMatchingHighlights();
        if (!ranges.isEmpty()) {
            try {
                for (Range range : ranges) {
                    highlighter.addMatchingHighlights(range);
                }
                Range first = ranges.iterator().next();
                if (textArea != originator) {
                    // The originator's caret is left where the user put it; only other editors are
                    // scrolled and moved.
                    RSyntaxUtilities.selectAndPossiblyCenter(textArea, new DocumentRange(first.getStart(), first.getEnd()), false);
                    textArea.getCaret().setDot(first.getStart());
                }
            }
            catch (BadLocationException e) {
                // A bad location is rethrown unchecked rather than handled here.
                throw new RuntimeException(e);
            }
        }
    }

    private class CaretListener implements ChangeListener {
        private final TextTreeEditor _textArea;

        public CaretListener(TextTreeEditor textArea) {
            _textArea = textArea;
        }

        @Override
        public void stateChanged(ChangeEvent e) {
            if (!_updating) {
                _updating = true;
                try {
                    highlightFromEditor(_textArea);
                }
                finally {
                    _updating = false;
                }
            }
        }
    }
}
