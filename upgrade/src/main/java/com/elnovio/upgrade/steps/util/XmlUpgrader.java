/*
 * Upgrades an XML DOM in place: implementers edit the document in upgradeDocument, and apply
 * returns that same instance, so it fits UpgradeStepHelper.withXmlUpgrader.
 */
package com.elnovio.upgrade.steps.util;

import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;

public interface XmlUpgrader extends UnaryOperator<Document> {

    void upgradeDocument(Document document);

    @Override
    @NotNull
    default Document apply(@NotNull final Document source) {
        upgradeDocument(source);
        return source;
    }
}
