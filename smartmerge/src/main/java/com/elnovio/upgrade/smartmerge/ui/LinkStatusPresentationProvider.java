/*
 * Decides how each piece of merged text shows its link status in the gutter and background.
 * getPresentation returns nothing for the root node. Element start tags and comments get an icon
 * presentation, linked or unlinked, with a tooltip and an unlink or start-link action. Other text
 * of unlinked nodes gets a grey background, and linked content gets nothing. The three
 * presentations are built once and reused; in diff mode they carry no action, and linkage is
 * judged through the merged node.
 */
package com.elnovio.upgrade.smartmerge.ui;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.editor.Presentation;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.editor.SimplePresentation;
import com.elnovio.upgrade.smartmerge.editor.TextTreeEditor;
import com.elnovio.upgrade.smartmerge.state.ApplicationState;
import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.storage.View;
import com.elnovio.upgrade.smartmerge.structure.text.ModelObject;
import com.elnovio.upgrade.smartmerge.structure.text.XmlMergeNodeTextMapping;
import com.elnovio.upgrade.smartmerge.ui.actions.AbstractNodeAction;
import com.elnovio.upgrade.smartmerge.ui.actions.MergeEditors;
import com.elnovio.upgrade.smartmerge.ui.actions.NodeLinkStartAction;
import com.elnovio.upgrade.smartmerge.ui.actions.NodeUnlinkAction;

import java.awt.Color;

import javax.swing.Icon;

public class LinkStatusPresentationProvider implements PresentationProvider {

    private final Presentation _linkedPresentation;
    private final Presentation _unlinkedPresentation;
    /**
     * Background-only presentation in NOT_LINKED grey, applied to the body text of unlinked nodes.
     */
    private final Presentation _unlinkedContentPresentation = new SimplePresentation(Colors.NOT_LINKED);
    private final boolean _diffMode;

    public LinkStatusPresentationProvider(
            TextTreeEditor editor,
            View<ApplicationState> applicationState,
            MergeEditors editors,
            boolean diffMode) {
        _linkedPresentation = new Presentation() {
            @Override
            public Icon[] gutterIcons() {
                return new Icon[] {SmartMergeIcons.LINKED_ICON};
            }

            @Override
            public String getTooltip() {
                return SmartMergeBundle.message("merge.node.unlink");
            }

            @Override
            public AbstractNodeAction getAction() {
                // Each call builds a fresh action bound to the editor; in diff mode null is
                // returned, so no action is attached to the icon.
                return diffMode ? null : new NodeUnlinkAction(editor, editors);
            }
        };
        _unlinkedPresentation = new Presentation() {
            @Override
            public Icon[] gutterIcons() {
                return new Icon[] {SmartMergeIcons.UNLINKED_ICON};
            }

            @Override
            public String getTooltip() {
                return SmartMergeBundle.message("merge.node.link");
            }

            @Override
            public AbstractNodeAction getAction() {
                // Starting a link needs the application state view, which the unlink action does
                // not take.
                return diffMode ? null : new NodeLinkStartAction(editor, applicationState, editors);
            }

            @Override
            public Color getColor() {
                return Colors.NOT_LINKED;
            }
        };
        _diffMode = diffMode;
    }

    @Override
    public Presentation getPresentation(ModelObject source) {
        MergeNode node = source.getMergeNode();
        // Nodes without a parent get no presentation, so the root is never marked.
        if (node.getParent() == null) {
            return null;
        } else if (XmlMergeNodeTextMapping.isStartTag(source) || node.isComment()) {
            return isLinked(node) ? _linkedPresentation : _unlinkedPresentation;
        } else if (!isLinked(node)) {
            return _unlinkedContentPresentation;
        } else {
            return null;
        }
    }

    private boolean isLinked(MergeNode node) {
        return _diffMode ? isLinkedDiffMode(node) : node.isLinked();
    }

    // in diff mode a node counts as linked only if its merged counterpart is linked to the opposite side
    private boolean isLinkedDiffMode(MergeNode node) {
        MergeNode merged = node.getLink(LinkType.MERGED);
        // Example: a LEFT node counts as linked only when its MERGED counterpart has a RIGHT link;
        // a node with no merged link is unlinked.
        return merged != null && merged.getLink(oppositeLink(node.getLinkType())) != null;
    }

    private LinkType oppositeLink(LinkType linkType) {
        // LEFT and RIGHT swap; any other link type maps to itself.
        return linkType == LinkType.LEFT ? LinkType.RIGHT : linkType == LinkType.RIGHT ? LinkType.LEFT : linkType;
    }
}
