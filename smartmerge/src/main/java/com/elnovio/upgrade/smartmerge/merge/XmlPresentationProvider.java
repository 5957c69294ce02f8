/*
 * Turns an XML feature name into a localized label from the message bundle for the presentation
 * layer.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.google.common.base.Strings;
import com.elnovio.upgrade.smartmerge.SmartMergeBundle;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.ui.presentation.AbstractPresentationProvider;

public class XmlPresentationProvider extends AbstractPresentationProvider {

    @Override
    protected String featureDescription(String featureName, String featureValue, MergeNode owner) {
        // "#self" stands for the element itself, with its value fed into the message; "#text" is
        // labelled as comment or text depending on the owner node; any other name is an attribute.
        switch (featureName){

            case "#self":
                return SmartMergeBundle.message("trait.xml.element", featureValue);

            case "#text":
                return owner.isComment() ? SmartMergeBundle.message("trait.xml.comment"): SmartMergeBundle.message("trait.xml.text");

            default:
                // A null or empty name gives the bare attribute label; otherwise the name is
                // appended in double quotes, so "id" yields the label followed by "id" in quotes.
                return SmartMergeBundle.message("trait.xml.attribute") + (Strings.isNullOrEmpty(featureName) ? "" : (" \"" + featureName + "\""));
        }
    }
}
