package com.elnovio.upgrade.smartmerge.structure.text;

import com.elnovio.upgrade.smartmerge.structure.LinkType;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;

import java.util.Optional;

/**
 * An object that is part of the merge view primary text model.
 */
public interface ModelObject {
    /**
     * Gets the merge node that corresponds to the current range of text visible in the merge view.
     * @return the merge node.
     */
    MergeNode getMergeNode();

    /**
     * Reflects the current element or attribute to the version given by the link type.
     *
     * @param linkType the version of the content to reflect to.
     * @return ModelObject that represents the same feature of the node in a different content type, or
     *     empty if no corresponding node can be found in the content type.
     */
    Optional<? extends ModelObject> reflect(LinkType linkType);

    /**
     * The content to display as a preview of the model item.
     *
     * @return a string to display as a preview of the model item, or null by default.
     */
    default String getPresentationText() {
        // A null here means no preview, and callers must handle it; implementations override only
        // when they have text to show.
        return null;
    }

    /**
     * The content that is displayed for this object in the merge view.
     */
    Mergeable getTargetContent();
}
