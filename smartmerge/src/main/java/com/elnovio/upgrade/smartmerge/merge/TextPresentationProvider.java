/*
 * Labels every feature of a plain-text node with the fixed text "Value", whatever its name, value
 * or owner.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.ui.presentation.AbstractPresentationProvider;

class TextPresentationProvider extends AbstractPresentationProvider {

    @Override
    protected String featureDescription(String featureName, String featureValue, MergeNode owner) {
        return "Value";
    }

}
