/*
 * Extends each phone column found in entity XML files with two column parameters and adds the
 * matching definitions: a typekey for the phone country code and a varchar column for the
 * extension. The phone columns are found once per document. That same list then goes through the
 * country-code pass and then the extension pass. Each pass skips columns that already carry its
 * parameter. The new definition is appended only when a lookup finds none with that name, so a
 * second run on an upgraded file adds nothing.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.NodeFactory;
import com.elnovio.upgrade.steps.util.PhoneColumnElement;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import io.vavr.API;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AddCountryPhoneCodeAndExtensionUpgradeStep extends BaseUpgradeStep {
    private static final String PHONE_COUNTRY_CODE_PROPERTY = "phonecountrycodeProperty";
    private static final String EXTENSION_PROPERTY = "extensionProperty";

    protected AddCountryPhoneCodeAndExtensionUpgradeStep(final StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(
            @NotNull final UpgradeContext context,
            @NotNull final UpgradeStepLogger logger,
            @NotNull final UpgradeStepsConfig config) {
        new UpgradeStepHelper(context.getModule(), logger, config)
                .withXmlUpgrader(this::upgradePhoneData)
                .upgrade(PredefinedUpgradeStepFileSet.ENTITIES);
    }

    private void upgradePhoneData(Document document) {
        // The list is taken before any node is appended, so columns created by the extension pass
        // are not revisited as phone columns.
        final List<Element> elements = PhoneColumnElement.findAll(document);
        NodeFactory factory = new NodeFactory(document);
        addCountryCodeProperty(document, factory, elements);
        addExtensionProperty(document, factory, elements);
    }

    private static void addExtensionProperty(Document document, NodeFactory factory, List<Element> phoneColumns) {
        // For a column named HomePhone this appends columnParam name=extensionProperty
        // value=HomePhoneExtension. Unless one is found, it also adds a root-level nullable
        // varchar column HomePhoneExtension with a size param of 60. peek and forEach both run for
        // each column in a single pass.
        phoneColumns.stream()
                .filter(e -> !PhoneColumnElement.columnParamNames(e).contains(EXTENSION_PROPERTY))
                .peek(e -> e.appendChild(createColumnParam(factory, EXTENSION_PROPERTY, e.getAttribute("name") + "Extension")))
                .forEach(e -> addPhoneExtensionColumn(document, factory, e.getAttribute("name") + "Extension"));
    }

    private static void addCountryCodeProperty(Document document, NodeFactory factory, List<Element> phoneColumns) {
        // Same shape as the extension pass: for HomePhone it appends columnParam
        // name=phonecountrycodeProperty value=HomePhoneCountry and a nullable typekey
        // HomePhoneCountry on the PhoneCountryCode typelist.
        phoneColumns.stream()
                .filter(e -> !PhoneColumnElement.columnParamNames(e).contains(PHONE_COUNTRY_CODE_PROPERTY))
                .peek(e -> e.appendChild(createColumnParam(factory, PHONE_COUNTRY_CODE_PROPERTY, e.getAttribute("name") + "Country")))
                .forEach(e -> addCountryCodeTypekey(document, factory, e.getAttribute("name") + "Country"));
    }

    private static void addCountryCodeTypekey(Document document, NodeFactory nodeFactory, String name) {
        // The name is spliced straight into the XPath string, and the typekey is appended to the
        // document root only when the lookup comes back empty.
        if (StreamingXmlUtil.findElement(document, "/*:typekey[@name='" + name + "']").isEmpty()) {
            document.getDocumentElement().appendChild(
                    nodeFactory.newElement(
                            "typekey",
                            API.Map("name", name,
                                "desc", name + " phone country code.",
                                "nullok", "true",
                                "typelist", "PhoneCountryCode"))
            );
        }
    }

    private static void addPhoneExtensionColumn(Document document, NodeFactory nodeFactory, String name) {
        if (StreamingXmlUtil.findElement(document, "/*:column[@name='" + name + "']").isEmpty()) {
            document.getDocumentElement().appendChild(
                    nodeFactory.newElement(
                            "column",
                            API.Map("name", name,
                                    "desc", name + " phone extension.",
                                    "nullok", "true",
                                    "type", "varchar"),
                            API.List(
                                    createColumnParam(nodeFactory, "size", "60")))
            );
        }
    }

    private static Element createColumnParam(NodeFactory factory, String name, String value) {
        return factory.newElement("columnParam", API.Map("name", name, "value", value));
    }
}
