/*
 * Merges the schema list from schemalocations.xml into the customer module's res/gwxmlmodule.xml,
 * creating that file when absent. The source is looked up first in the module's config folder,
 * then under the parent of the module root. Inside the XML upgrader, the module root is renamed
 * after the new product. The schemalocations root is then imported, renamed to schema-locations
 * and stripped of a fixed set of namespaces, and its camelCase schema attributes are turned into
 * hyphenated ones. Entries are appended either as a whole new element or only for namespaces the
 * existing schema-locations lacks.
 */
package com.elnovio.upgrade.steps.ferrite.pl;

import com.google.common.collect.ImmutableList;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.FileUtils;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Copies the schema locations of schemalocations.xml into res/gwxmlmodule.xml of the customer configuration module.
 */
public class CopySchemaLocationsToGwxmlmoduleUpgradeStep extends BaseUpgradeStep {

    private static final String GW_XML_MODULE_FILE = "res/gwxmlmodule.xml";
    private static final String EMERALD_SCHEMA_LOCATIONS_FILE = "config/xml/schemalocations.xml";
    private static final String DIAMOND_SCHEMA_LOCATIONS_FILE = "xml/config/xml/schemalocations.xml";
    private static final String DEPENDENCIES_XPATH = "//*:dependencies//*:dependency[@name=\"\"]";
    private static final String SETTINGS_XPATH = "//*:settings//*:setting[@name=\"gx.product\"]";
    private static final String MODULE_NAME_SUFFIX = "-customer-build";
    private static final String SCHEMA_NODE = "schema";
    private static final String XMLNS_ATTRIBUTE = "xmlns";

    private static final List<String> IGNORED_XML_NAMESPACE = ImmutableList.of(
            "http://elnovio.com/archiving",
            "http://elnovio.com/importing",
            "http://elnovio.com/document/DocumentDTO"
    );

    protected CopySchemaLocationsToGwxmlmoduleUpgradeStep(final StepMetadata metadata) {
        super(metadata);
    }

    @Override
    public void execute(
            @NotNull final UpgradeContext context,
            @NotNull final UpgradeStepLogger logger,
            @NotNull final UpgradeStepsConfig config) {
        final com.elnovio.upgrade.products.versions.Module module = context.getModule();
        if (FileUtils.isCustomerConfiguration(module) && schemaLocationsPath(module).isPresent()) {
            final Path path = FileUtils.destinationPathIn(module, "" , GW_XML_MODULE_FILE);
            // Existence is captured before ensureFileExists, so a dry run can delete a file this
            // step created and leave the module as it found it.
            final boolean existedBefore = Files.exists(path);
            if (!existedBefore) {
                FileUtils.ensureFileExists(module, "", GW_XML_MODULE_FILE);
            }
            new UpgradeStepHelper(context.getModule(), logger, config)
                    .withXmlUpgrader(document -> transform(document, schemaLocationsDocument(module), context.newProduct()))
                    .upgradeFile(GW_XML_MODULE_FILE);
            if (!existedBefore && config.isDryRun()) {
                UpgradeCoreFileUtil.delete(path);
            }
        }
    }

    private void transform(Document xmlModuleDocument, Document schemaLocationsDocument, ProductInfo productInfo) {
        updateProductInfo(xmlModuleDocument, productInfo);
        // DOM does not allow appending nodes owned by another Document, so the root is
        // deep-imported first and then renamed to the unqualified schema-locations.
        Element schemaLocationsElement = (Element)xmlModuleDocument.importNode(schemaLocationsDocument.getDocumentElement(), true);
        Element renamedSchemaLocationsElement = (Element)xmlModuleDocument.renameNode(schemaLocationsElement, "", "schema-locations");
        copySchemaLocations(xmlModuleDocument, renamedSchemaLocationsElement);
    }

    private void updateProductInfo(Document document, ProductInfo productInfo) {
        // Example: a product enum named ABC sets the root name to abc-customer-build and writes
        // abc into the matched dependency name and the gx.product setting value. If either lookup
        // finds nothing, that node is left untouched.
        String product = productInfo.getProduct().name().toLowerCase();
        Element root = document.getDocumentElement();
        root.setAttribute("name", product + MODULE_NAME_SUFFIX);
        StreamingXmlUtil.findElement(root, DEPENDENCIES_XPATH).ifPresent(e -> e.setAttribute("name", product));
        StreamingXmlUtil.findElement(root, SETTINGS_XPATH).ifPresent(e -> e.setAttribute("value", product));
    }

    private void copySchemaLocations(Document xmlModuleDocument, Element newSchemaLocations) {
        if (newSchemaLocations != null) {
            prepareSchemalocations(newSchemaLocations);
            Element root = xmlModuleDocument.getDocumentElement();
            Element oldSchemaLocations = StreamingXmlUtil.findElement(root, "*:schema-locations").orElse(null);
            if (oldSchemaLocations == null) {
                root.appendChild(newSchemaLocations);
            } else {
                // Existing entries win: a new schema is added only if no existing child has the
                // same xml-namespace, so reruns add no duplicates.
                missingSchemas(newSchemaLocations, oldSchemaLocations).forEach(oldSchemaLocations::appendChild);
            }
        }
    }

    private Stream<Element> missingSchemas(Element newSchemaLocations, Element oldSchemaLocations) {
        // Compared on the hyphenated xml-namespace, which is the name renameAttributes has
        // produced by this point.
        Set<String> knownNamespaces = StreamingXmlUtil.childrenOf(oldSchemaLocations, Element.class)
                .map(e -> e.getAttribute("xml-namespace")).collect(Collectors.toSet());
        return StreamingXmlUtil.childrenOf(newSchemaLocations, Element.class)
                .filter(s -> !knownNamespaces.contains(s.getAttribute("xml-namespace")));
    }

    private void prepareSchemalocations(Element schemaLocationsElement) {
        schemaLocationsElement.removeAttribute(XMLNS_ATTRIBUTE);
        // Removal must come before renaming, because the ignored-namespace filter reads the
        // camelCase xmlNamespace attribute that renaming removes.
        removeDefaultNodes(schemaLocationsElement);
        renameSchemaAttributes(schemaLocationsElement);
    }

    private void removeDefaultNodes(Element schemaLocationsElement) {
        // Matches are collected into a list first, so nodes are not removed while the stream is
        // still walking them.
        StreamingXmlUtil.elementsByTagName(schemaLocationsElement, SCHEMA_NODE)
                .filter(element -> IGNORED_XML_NAMESPACE.contains(element.getAttribute("xmlNamespace")))
                .collect(Collectors.toList())
                .forEach(schemaLocationsElement::removeChild);
    }

    private void renameSchemaAttributes(Element schemaLocationsElement) {
        StreamingXmlUtil.elementsByTagName(schemaLocationsElement, SCHEMA_NODE)
                .forEach(this::renameAttributes);
    }

    private void renameAttributes(Element schemaElement) {
        renameAttribute(schemaElement, "xml-namespace", "xmlNamespace");
        renameAttribute(schemaElement, "resource-path", "resourcePath");
        renameAttribute(schemaElement, "external-locations", "externalLocations");
    }

    private Document schemaLocationsDocument(com.elnovio.upgrade.products.versions.Module module) {
        // An IOException is rethrown unchecked rather than skipped.
        try (InputStream inputStream = Files.newInputStream(schemaLocationsPath(module).get())) {
            return XmlDomUtil.readDocument(inputStream, false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the value of the attribute named by the third argument onto the one named by the
     * second, then removes the third. Callers pass the camelCase name third, so xmlNamespace="x"
     * becomes xml-namespace="x".
     */
    private void renameAttribute(Element element, String newAttribute, String oldAttribute) {
        String value = element.getAttribute(oldAttribute);
        element.setAttribute(newAttribute, value);
        element.removeAttribute(oldAttribute);
    }

    private Optional<Path> schemaLocationsPath(com.elnovio.upgrade.products.versions.Module module) {
        Path emeraldPath = module.resolve(EMERALD_SCHEMA_LOCATIONS_FILE);
        Path diamondPath = module.getModuleRoot().getParent().resolve(DIAMOND_SCHEMA_LOCATIONS_FILE);
        return pathIfExists(emeraldPath, diamondPath);
    }

    private Optional<Path> pathIfExists(Path emeraldPath, Path diamondPath) {
        // The order gives the module-relative config path precedence. If neither exists the result
        // is empty and execute does nothing.
        return Stream.of(emeraldPath, diamondPath)
                .filter(path -> Files.exists(path))
                .findFirst();
    }
}
