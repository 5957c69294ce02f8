/*
 * Adjusts how properties-file nodes are described, tooltipped and iconed in the merge view, on top
 * of AbstractPresentationProvider. Nodes that PropertiesNodeLinker reports as duplicate keys get a
 * fixed tooltip and null icons; other nodes fall back to the superclass.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.merge.matcher.PropertiesNodeLinker;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.MergeStatus;
import com.elnovio.upgrade.smartmerge.structure.Mergeable;
import com.elnovio.upgrade.smartmerge.ui.UIUtil;
import com.elnovio.upgrade.smartmerge.ui.presentation.AbstractPresentationProvider;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PropertiesProvider extends AbstractPresentationProvider {

    @Override
    protected String featureDescription(String featureName, String featureValue, MergeNode owner) {
        // A comment node gets the same description whatever the feature. For other nodes, the #key
        // feature gets a message that includes the key's value, and every other feature gets the
        // generic value message.
        if (owner.isComment()) {
            return SmartMergeBundle.message("trait.property.comment");
        }
        if ("#key".equals(featureName)) {
            return SmartMergeBundle.message("trait.property.key", featureValue);
        }
        return SmartMergeBundle.message("trait.property.value");
    }

    @Override
    protected String computeTooltip(MergeNode node, String featureName, String featureValue, MergeStatus status) {
        // Replaces the status-based tooltip for duplicate keys with one message, whatever the
        // merge status.
        if (PropertiesNodeLinker.isDuplicate(node)) {
            return UIUtil.formatToolTip(SmartMergeBundle.message("propertyMerge.duplicateKey"));
        }
        return super.computeTooltip(node, featureName, featureValue, status);
    }

    @Override
    @Nullable
    protected Icon[] getStatusIcons(@NotNull MergeNode node, @NotNull String featureName, @NotNull Mergeable mergeable) {
        // Duplicates get null instead of the superclass icons; the method is annotated Nullable to
        // allow this.
        if (PropertiesNodeLinker.isDuplicate(node)) {
            return null;
        }
        return super.getStatusIcons(node, featureName, mergeable);
    }
}
