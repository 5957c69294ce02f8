package com.elnovio.upgrade.steps.ferrite.pl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepFileSet;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.general.pl.CustomUpgradeStepFileSet;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.FunctionalDomUtils;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import io.vavr.control.Option;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Replace the adapter attribute on ImplementsEntity elements
 * <p>
 * The older syntax for defining a delegate has the following notation in the delegate file:
 * <delegate requires="www.Object">
 * and a field is implemented with
 * <implementsEntity name="mtp.TestMe" adapter="MeObjectAdapter"/>
 * This must be replaced with
 * <delegate>
 * <implementsInterface iface="www.Object"/>
 * and
 * <implementsEntity name="mtp.TestMe">
 * <implementsInterface impl="MeObjectAdapter" iface="www.Object"/>
 * <p>
 * Method:
 * 1. Parse all entity files to collect 'requires' values for each delegate defined
 * 2. Replace 'adapter' setting on implementsEntity elements with implementsInterface
 */
public class ReplaceImplementsEntityAdapterUpgradeStep extends BaseUpgradeStep {

    private static final String ATTRIBUTE_ADAPTER = "adapter";
    private static final String ATTRIBUTE_IFACE = "iface";
    private static final String ATTRIBUTE_IMPL = "impl";
    private static final String ATTRIBUTE_REQUIRES = "requires";
    private static final String ELEMENT_DELEGATE = "delegate";
    private static final String ELEMENT_IMPLEMENTS_INTERFACE = "implementsInterface";

    private static final UpgradeStepFileSet METADATA_ENTITIES = new CustomUpgradeStepFileSet(".*/config/metadata/entity/.*\\.(eix|eti|etx)");

    protected ReplaceImplementsEntityAdapterUpgradeStep(StepMetadata metadata) {
        super(metadata);
    }

    @Override public void execute(@NotNull UpgradeContext context, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {

        // Built from every source module, so an implementsEntity can name a delegate defined in
        // another module. It must be built before the delegate rewrite below, which removes the
        // requires attributes it reads.
        Map<String, String> requiresByDelegateName = computeRequiresByDelegateName(context.source().modules().asJava());

        // Handle <delegate requires=".."> by extracting as explicit implements interface
        Module module = context.getModule();
        // The same files are processed twice. First, delegate roots get an explicit
        // implementsInterface; then implementsEntity adapters are rewritten.
        new UpgradeStepHelper(module, logger, config)
                .withXmlUpgrader(this::replaceRequiresAttributeOnDelegates)
                .upgrade(PredefinedUpgradeStepFileSet.ENTITIES);

        new UpgradeStepHelper(module, logger, config)
                .withXmlUpgrader(doc -> replaceAdapterAttribute(doc, requiresByDelegateName))
                .upgrade(PredefinedUpgradeStepFileSet.ENTITIES);
    }

    /**
     * Collect the interface name (the `requires` attribute of &lt;delegate&gt;) for each delegate.
     * The upper-cased delegate name is the key. Both the entity files and the config/metadata/entity files are checked
     *
     * @param modules the source modules
     * @return the mapping from delegate name to requires interface
     */
    private Map<String, String> computeRequiresByDelegateName(@NotNull List<Module> modules) {
        // ImmutableMap.copyOf throws on a repeated key, and distinct() drops only identical name
        // and requires pairs. A delegate defined with different requires values, or two names
        // differing only in case, makes the step fail.
        return ImmutableMap.copyOf(modules.stream()
                .flatMap(this::parseEntityFiles)
                .flatMap(this::getRequiresAttributeOnDelegate)
                .distinct()
                .collect(Collectors.toList()));
    }

    private Stream<Document> parseEntityFiles(Module module) {
        // Files under config/metadata/entity are read in addition to the entity set. A file found
        // in both sets yields the same entry twice, and distinct() removes the duplicate.
        return Stream.<UpgradeStepFileSet>of(PredefinedUpgradeStepFileSet.ENTITIES, METADATA_ENTITIES)
                .flatMap(fs -> module.findIn(fs.getPattern()))
                .map(XmlDomUtil::toXmlDocument);
    }

    private Option<String> getDelegateRequiresAttribute(Document doc) {
        Element node = doc.getDocumentElement();
        // Only a document whose root element is delegate counts; a requires attribute anywhere
        // else is ignored.
        return ELEMENT_DELEGATE.equals(node.getTagName())
                ? FunctionalDomUtils.getAttribute(node, ATTRIBUTE_REQUIRES)
                : Option.none();
    }

    private void replaceRequiresAttributeOnDelegates(Document doc) {
        getDelegateRequiresAttribute(doc).forEach(requires -> {
            Element delegate = doc.getDocumentElement();
            delegate.removeAttribute(ATTRIBUTE_REQUIRES);
            Element implementsInterface = doc.createElement(ELEMENT_IMPLEMENTS_INTERFACE);
            implementsInterface.setAttribute(ATTRIBUTE_IFACE, requires);
            // The new element becomes the first child. For a delegate with no children,
            // getFirstChild is null and insertBefore appends it instead.
            delegate.insertBefore(implementsInterface, delegate.getFirstChild());
        });
    }

    private Stream<Map.Entry<String, String>> getRequiresAttributeOnDelegate(Document doc) {
        return getDelegateRequiresAttribute(doc).map(requires -> {
            // Upper-casing makes lookups case-insensitive. A delegate without a name attribute
            // gets an empty key.
            String name = doc.getDocumentElement().getAttribute("name");
            return Stream.of(Maps.immutableEntry(name.toUpperCase(), requires));
        }).getOrElse(Stream::empty);
    }

    /**
     * For each implementsEntity the adapter attribute is moved to an implementsInterface.
     * If the required interface is unknown, an upgrade note comment is added instead of the iface attribute.
     */
    private void replaceAdapterAttribute(Document doc, Map<String, String> requiresByDelegateName) {
        // Matches only direct children of the root that carry an adapter attribute; the *: prefix
        // accepts any namespace.
        StreamingXmlUtil.elementsByXPath(doc.getDocumentElement(), "*:implementsEntity[@adapter]").forEach(implementsEntity -> {
            String adapter = implementsEntity.getAttribute(ATTRIBUTE_ADAPTER);
            implementsEntity.removeAttribute(ATTRIBUTE_ADAPTER);
            String delegateName = implementsEntity.getAttribute("name");
            // An unknown delegate yields null here rather than failing the step.
            String requires = requiresByDelegateName.get(delegateName.toUpperCase());
            Element overridesInterface = doc.createElement(ELEMENT_IMPLEMENTS_INTERFACE);
            overridesInterface.setAttribute(ATTRIBUTE_IMPL, adapter);
            // The new element is placed as the next sibling. When implementsEntity is the last
            // child, getNextSibling is null and the element is appended.
            implementsEntity.getParentNode().insertBefore(overridesInterface, implementsEntity.getNextSibling());
            if (requires == null) {
                // The note goes just before the new element, and iface is left unset.
                overridesInterface.getParentNode().insertBefore(
                        doc.createComment(" UPGRADE NOTE: Could not determine the requires interface for the implemented entity "),
                        overridesInterface);
            } else {
                overridesInterface.setAttribute(ATTRIBUTE_IFACE, requires);
            }
        });
    }
}
