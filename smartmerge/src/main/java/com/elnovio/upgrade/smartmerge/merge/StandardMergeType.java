/*
 * Defines each supported merge type as a constant that decides whether it applies to a file and
 * how that file is parsed, matched and merged. Each constant configures a MergeTypeBuilder (XML,
 * Gosu, text or properties) with a path predicate and usually a linker, builds it once in the
 * constructor, and keeps the result in the wrapped field. The final accessor methods delegate to
 * that built type. Constants may override content recognition, the comparator, the ordering label
 * or the size limit. Content checks flatten the file's lines into one normalized string and match
 * it against regexes anchored at the XML declaration.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.elnovio.upgrade.smartmerge.editor.PresentationProvider;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeTypeImpl.MergeTypeBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.ByOptionalAttribute;
import com.elnovio.upgrade.smartmerge.merge.matcher.ElementLevel;
import com.elnovio.upgrade.smartmerge.merge.matcher.ForElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.HasNoChildren;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyBuilder;
import com.elnovio.upgrade.smartmerge.merge.matcher.MatchKeyNodeLinker;
import com.elnovio.upgrade.smartmerge.merge.matcher.NotTopLevelElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.OnlyHasChildren;
import com.elnovio.upgrade.smartmerge.merge.matcher.PropertiesNodeLinker;
import com.elnovio.upgrade.smartmerge.merge.matcher.RenamedElement;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameParent;
import com.elnovio.upgrade.smartmerge.merge.matcher.SamePositionExcludeLanguagePackNodes;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameResolution;
import com.elnovio.upgrade.smartmerge.merge.matcher.SameValues;
import com.elnovio.upgrade.smartmerge.merge.matcher.TopLevelNonCommentElement;
import com.elnovio.upgrade.smartmerge.structure.MergeNode;
import com.elnovio.upgrade.smartmerge.structure.Serializer;
import com.elnovio.upgrade.smartmerge.structure.XmlSerializer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

import static com.elnovio.upgrade.smartmerge.SmartMergeBundle.message;
import static com.elnovio.upgrade.smartmerge.merge.ImmutableHolder.immutableHolder;
import static com.elnovio.upgrade.smartmerge.merge.MetadataNodeMatchers.buildDisplayNamesMatcher;
import static com.elnovio.upgrade.smartmerge.merge.MetadataNodeMatchers.buildEntityMatcher;
import static com.elnovio.upgrade.smartmerge.merge.MutableHolder.mutableHolder;
import static com.elnovio.upgrade.smartmerge.merge.StandardMergeTypeImpl.MergeTypeBuilder.mergeType;
import static com.elnovio.upgrade.smartmerge.merge.StandardMergeTypeImpl.gosuBuilder;
import static com.elnovio.upgrade.smartmerge.merge.StandardMergeTypeImpl.textBuilder;
import static com.elnovio.upgrade.smartmerge.merge.matcher.CombinedMatchKeyBuilder.combine;
import static com.elnovio.upgrade.smartmerge.merge.matcher.Comment.isComment;
import static com.elnovio.upgrade.smartmerge.merge.matcher.SameElementName.nodeName;
import static com.elnovio.upgrade.smartmerge.merge.matcher.SamePosition.orderInEquallyNamedSiblings;
import static com.elnovio.upgrade.smartmerge.merge.matcher.SamePositionExcludeLanguagePackNodes.LANGUAGE_PACK_NODES;
import static com.elnovio.upgrade.smartmerge.structure.PropertiesSerializer.NO_SPACES;
import static com.elnovio.upgrade.smartmerge.structure.PropertiesSerializer.WITH_SPACES;
import static com.elnovio.upgrade.smartmerge.structure.XmlSerializer.CDATA_DONT_PARSE_COMMENTS;
import static com.elnovio.upgrade.smartmerge.structure.XmlSerializer.NO_CDATA;

/**
 * Defines the standard merge types, all of which are supported by Smart Tools.
 */
public enum StandardMergeType implements MergeType {

    /**
     * Typelist files are picked by extension and linked by a mutable-holder linker that inserts
     * new nodes after the last similar element; content is recognized by the typelists namespace
     * on the first element.
     */
    TYPELIST(StandardMergeTypeImpl.xmlBuilder()
            .withPathPredicate(byExtension(".tti", ".tix", ".ttx"))
            .withLinker(mutableLinker(Inserters::insertAfterLastSimilarElement, MetadataNodeMatchers.buildTypelistMatcher()))
    ) {
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            // Either quote style is accepted around the namespace URI, because the regex allows
            // both double and single quotes.
            return fileContentMatchesXmlNamespace(fileContent, "xmlns=[\"']http://guidewire.com/typelists[\"']");
        }

        @Override
        public Comparator<MergeNode> defaultComparator() {
            return MetadataComparators.TYPELIST;
        }

        @Override
        public String orderingLabel() {
            return message("merge.ordering.typelist");
        }
    },

    /**
     * Entity files mirror TYPELIST, with their own extensions, namespace, matcher, comparator and
     * ordering label.
     */
    ENTITY(StandardMergeTypeImpl.xmlBuilder()
            .withPathPredicate(byExtension(".eti", ".eix", ".etx"))
            .withLinker(mutableLinker(Inserters::insertAfterLastSimilarElement, buildEntityMatcher()))
    ) {
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlNamespace(fileContent, "xmlns=[\"']http://guidewire.com/datamodel[\"']");
        }

        @Override
        public Comparator<MergeNode> defaultComparator() {
            return MetadataComparators.ENTITY;
        }

        @Override
        public String orderingLabel() {
            return message("merge.ordering.entity");
        }
    },

    /**
     * PCF files are the only XML type built with the PCF serializer, and are recognized purely by
     * a root element named PCF.
     */
    PCF(StandardMergeTypeImpl.xmlBuilder(XmlSerializer.PCF)
            .withPathPredicate(byExtension(".pcf"))
            .withLinker(immutableLinker(Inserters::insertAfterSibling, PCFSchemaNodeMatcher.buildMatcher()))
    ) {
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementName(fileContent, "PCF");
        }
    },

    /**
     * This form goes through the three-argument constructor, so the linker is a MatchKeyNodeLinker
     * built from the matchKeyBuilders override below.
     */
    PLUGIN(StandardMergeTypeImpl.xmlBuilder(),
            immutableHolder(Inserters::insertAfterLastSimilarElement), byExtension(".gwp")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementNameAndAttribute(fileContent, "plugin", "name");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            // Four keys are given, all built from parent or position parts plus the optional
            // attributes; the first also pairs the plugin-java and plugin-gosu element names
            // through RenamedElement, and the last uses only sibling order and gosuclass.
            return Arrays.asList(
                    combine(SameParent.parentKey(),
                            new RenamedElement("plugin-java", "plugin-gosu"),
                            new ByOptionalAttribute(true, "name", "env", "server", "gosuclass")),
                    combine(SameParent.parentKey(),
                            nodeName(),
                            new ByOptionalAttribute(true, "name", "env", "server", "gosuclass")),
                    combine(SameParent.parentKey(),
                            nodeName(),
                            new ByOptionalAttribute(true, "gosuclass")),
                    combine(orderInEquallyNamedSiblings(),
                            new ByOptionalAttribute(true, "gosuclass"))
            );
        }
    },

    DISPLAYNAMES(StandardMergeTypeImpl.xmlBuilder()
            .withPathPredicate(byExtension(".en"))
            .withLinker(immutableLinker(Inserters::insertAfterLastSimilarElement, buildDisplayNamesMatcher()))
    ) {
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementNameAndAttribute(fileContent, "Entity", "name");
        }
    },

    /**
     * GX model files are linked by top-level element, by include path, and otherwise by parent,
     * resolution, name and order among equally named siblings.
     */
    GX_MODEL((StandardMergeTypeImpl.xmlBuilder()),
            immutableHolder(Inserters::insertAfterSibling), byExtension(".gx")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementName(fileContent, "gx-model");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    new TopLevelNonCommentElement(),
                    combine(new ForElement("include"), new ByAttribute(true, "path")),
                    combine(SameParent.parentKey(), new SameResolution(),
                            nodeName(),
                            orderInEquallyNamedSiblings())
            );
        }
    },

    /**
     * Web service collections combine the element name with SameValues as a second key, ahead of
     * the positional fallback.
     */
    WEB_SERVICE_COLLECTION(StandardMergeTypeImpl.xmlBuilder(),
            immutableHolder(Inserters::insertAfterSibling), byExtension(".wsc")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementName(fileContent, "webservice-collection");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    new TopLevelNonCommentElement(),
                    combine(nodeName(), new SameValues()),
                    combine(SameParent.parentKey(), new SameResolution(),
                            nodeName(),
                            orderInEquallyNamedSiblings()));
        }
    },
    /**
     * The path must end in a numeric segment before .xml, for example
     * "config/workflow/Claim.12.xml" matches while "Claim.xml" does not, because "\\d+" needs at
     * least one digit.
     */
    WORKFLOW(StandardMergeTypeImpl.xmlBuilder(),
            immutableHolder(Inserters::insertAfterSibling), byPattern(".*[^/]+\\.\\d+\\.xml")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementNameAndAttribute(fileContent, "Workflow", "subtype");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            // Workflow keys try layoutid and id attributes within the same parent, then Symbol
            // names, then position ignoring language-pack nodes; language-pack nodes themselves
            // are matched by their locale attribute.
            return Arrays.asList(
                    combine(new ByAttribute("layoutid"), nodeName(), SameParent.parentKey()),
                    combine(new ByAttribute("id"), nodeName(), SameParent.parentKey()),
                    combine(SameParent.parentKey(), new ForElement("Symbol"), new ByAttribute(true, "name")),
                    combine(SameParent.parentKey(), nodeName(), new SamePositionExcludeLanguagePackNodes()),
                    combine(SameParent.parentKey(), new ForElement(LANGUAGE_PACK_NODES), new ByAttribute("locale"))
            );
        }
    },
    /**
     * No content check is overridden here, so only the path pattern applies within this constant;
     * the leading group accepts both "config/resources/systables/a.xml" and
     * "x/config/resources/systables/a.xml".
     */
    SYSTABLES(StandardMergeTypeImpl.xmlBuilder(),
            immutableHolder(Inserters::insertAfterSibling), byPattern("(.+/|^)config/resources/systables/.+\\.xml")) {

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    new TopLevelNonCommentElement(),
                    combine(SameParent.parentKey(), new ByAttribute("public-id")),
                    new ByAttribute("public-id"),
                    combine(SameParent.parentKey(), nodeName(), new SamePositionExcludeLanguagePackNodes(), new HasNoChildren()),
                    combine(SameParent.parentKey(), new ForElement(LANGUAGE_PACK_NODES), new ByAttribute("language"))
            );
        }

        // Raises the document size limit to 3,000,000 for these files.
        @Override
        public long smartToolDocumentSizeLimit() {
            return 3_000_000;
        }
    },
    /**
     * The pattern needs a slash before "systables.xml", so a bare "systables.xml" with no
     * directory does not match, while "config/systables.xml" does.
     */
    SYSTABLES_XML((StandardMergeTypeImpl.xmlBuilder()),
            immutableHolder(Inserters::insertAfterSibling), byPattern(".*/systables\\.xml")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementName(fileContent, "Systables");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    new TopLevelNonCommentElement(),
                    combine(SameParent.parentKey(), new ForElement("FileDefinition"), new ByAttribute("Name")),
                    combine(SameParent.parentKey(), new ForElement("Entity"), new ByAttribute("Type")),
                    combine(SameParent.parentKey(), new ForElement("Dependency"), new ByAttribute("Name")),
                    combine(SameParent.parentKey(), new ForElement("Column"), new ByAttribute("Name"))
            );
        }
    },
    /**
     * Lookup files use the NO_CDATA serializer; the positional key is limited to non-top-level
     * elements by NotTopLevelElement, while top-level ones are matched by name.
     */
    LOOKUPS(StandardMergeTypeImpl.xmlBuilder(NO_CDATA),
            immutableHolder(Inserters::insertAfterSibling), byPattern(".*[^/]+-lookups\\.xml")) {
        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    combine(new TopLevelNonCommentElement(), nodeName()),
                    combine(SameParent.parentKey(), new ByAttribute("public-id")),
                    combine(SameParent.parentKey(),
                            nodeName(),
                            orderInEquallyNamedSiblings(),
                            new NotTopLevelElement()
                    )
            );
        }
    },

    /**
     * Product model files must sit under config/resources/productmodel and have one of the listed
     * root elements carrying a public-id attribute.
     */
    PRODUCTMODEL(StandardMergeTypeImpl.xmlBuilder(),
            immutableHolder(Inserters::insertAfterSibling), byPattern("(.+/|^)config/resources/productmodel/.+\\.xml")) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementNameAndAttribute(
                    fileContent,
                    "(Product|Offering|CoveragePattern|PolicyLinePattern|SingleAuditSchedulePattern|SeriesAuditSchedulePattern|QuestionSet)",
                    "public-id");
        }

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            // After public-id keys, the positional keys are split by HasNoChildren and
            // OnlyHasChildren, so leaf and non-leaf elements get separate keys.
            return Arrays.asList(
                    combine(SameParent.parentKey(), new ByAttribute("public-id")),
                    new ByAttribute("public-id"),
                    combine(SameParent.parentKey(), nodeName(), orderInEquallyNamedSiblings(), new HasNoChildren()),
                    combine(SameParent.parentKey(), nodeName(), orderInEquallyNamedSiblings(), new OnlyHasChildren())
            );
        }
    },

    /**
     * Gosu classes and programs share the Gosu builder and differ from the next three constants
     * only by path predicate.
     */
    GOSU(gosuBuilder().withPathPredicate(byExtension(".gs", ".gsp"))),

    GOSU_ENHANCEMENT(gosuBuilder().withPathPredicate(byExtension(".gsx"))),

    /**
     * Any file under a config/rules directory matches here, whatever its extension.
     */
    GOSU_RULES(gosuBuilder().withPathPredicate(byPattern("(.+/|^)config/rules/.+"))),

    GOSU_TEMPLATE(gosuBuilder().withPathPredicate(byExtension(".gst"))),

    /**
     * YAML and feature files are plain text types that differ only in extensions and syntax
     * identifier.
     */
    YAML(textBuilder()
            .withPathPredicate(byExtension(".yml", ".yaml"))
            .withSyntax("text/yaml")
    ),

    FEATURE(textBuilder()
            .withPathPredicate(byExtension(".feature"))
            .withSyntax("text/plain")
    ),

    /**
     * Matches property files whose name starts with "display", such as
     * "config/display_en.properties", and writes them with the WITH_SPACES serializer.
     */
    DISPLAY_PROPERTIES(propertiesBuilder()
            .withSerializer(WITH_SPACES)
            .withPathPredicate(byPattern("(.+/|^)display.*\\.properties"))
    ) {

        // Both properties types raise the size limit to 5,000,000.
        @Override
        public long smartToolDocumentSizeLimit() {
            return 5_000_000;
        }

        @Override
        public Comparator<MergeNode> defaultComparator() {
            return MetadataComparators.PROPERTIES;
        }

        @Override
        public String orderingLabel() {
            return message("merge.ordering.property");
        }
    },

    /**
     * Unlike DISPLAY_PROPERTIES, this type also checks content and writes entries with the
     * NO_SPACES serializer.
     */
    PROPERTIES(propertiesBuilder()
            .withSerializer(NO_SPACES)
            .withPathPredicate(byExtension(".properties"))
    ) {

        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return propertiesRecognizesFileContent(fileContent);
        }

        @Override
        public long smartToolDocumentSizeLimit() {
            return 5_000_000;
        }

        @Override
        public Comparator<MergeNode> defaultComparator() {
            return MetadataComparators.PROPERTIES;
        }

        @Override
        public String orderingLabel() {
            return message("merge.ordering.property");
        }
    },

    /**
     * The root regex accepts an optional namespace prefix, so both "<schema" and "<xs:schema" are
     * recognized.
     */
    XSD(StandardMergeTypeImpl.xmlBuilder()
            .withPathPredicate(byExtension(".xsd"))
            .withLinker(immutableLinker(Inserters::insertAfterSibling, XSDSchemaNodeMatcher.buildMatcher()))
    ) {
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return fileContentMatchesXmlRootElementName(fileContent, "(\\S*\\:)?schema");
        }
    },

    /**
     * No overrides are given, so linking falls back to the default parent-plus-sibling-order key.
     */
    SCRIPT_PARAMETERS((StandardMergeTypeImpl.xmlBuilder(NO_CDATA)),
            immutableHolder(Inserters::insertAfterSibling), byPattern("(.*/|^)ScriptParameters\\.xml")),

    SOLR_CONFIG(StandardMergeTypeImpl.xmlBuilder()
        .withPathPredicate(byPattern(".*solrconfig\\.xml"))
        .withLinker(immutableLinker(Inserters::insertAfterSibling, SolrConfigMatcher.buildMatcher()))
    ),
    
    /**
     * A single key combines parent, name, sibling order and a ByAttribute built with no attribute
     * names.
     */
    SYSTEM_DATA_CONFIG((StandardMergeTypeImpl.xmlBuilder()),
            immutableHolder(Inserters::insertAfterSibling), byPattern(".*system_data\\.xml")) {

        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Collections.singletonList(
                    combine(SameParent.parentKey(),
                            nodeName(),
                            orderInEquallyNamedSiblings(),
                            new ByAttribute()
                    )
            );
        }
    },

    /**
     * inbound-integration-config.xml elements are linked by depth, parent and name, at the third level also by
     * their name attribute. XML comments are not parsed.
     */
    INTEGRATION_CONFIG(StandardMergeTypeImpl.xmlBuilder(CDATA_DONT_PARSE_COMMENTS),
            immutableHolder(Inserters::insertAfterSibling), byPattern(".*inbound-integration-config\\.xml")) {
        // Keys are selected by depth: depth 2 by parent and name, depth 3 adds the name attribute,
        // deeper levels add sibling order; comments get their own positional key.
        @Override
        protected List<MatchKeyBuilder> matchKeyBuilders() {
            return Arrays.asList(
                    combine(new TopLevelNonCommentElement()),
                    combine(ElementLevel.depthIs(2), SameParent.parentKey(), nodeName()),
                    combine(ElementLevel.depthIs(3), SameParent.parentKey(), nodeName(), new ByAttribute("name")),
                    combine(ElementLevel.depthGreaterThan(3), SameParent.parentKey(), orderInEquallyNamedSiblings(), nodeName()),
                    combine(SameParent.parentKey(), orderInEquallyNamedSiblings(), isComment())
            );
        }
    },

    /**
     * Catch-all for XML files with the listed extensions that are not XSD schemas.
     */
    GENERIC_XML(StandardMergeTypeImpl.xmlBuilder()
        .withPathPredicate(byExtension(".xml", ".xsl", ".wsdl", ".dti"))
            .withLinker(immutableLinker(Inserters::insertAfterSibling, GenericXmlSchemaMatcher.buildMatcher()))
    ) {

        // Content must start with an XML declaration, and anything XSD recognizes is rejected so
        // schemas stay with XSD even though ".xsd" is not in this extension list.
        @Override
        public boolean recognizesFileContent(List<String> fileContent) {
            return normalizedXml(fileContent).matches(XML_DECLARATION_REGEX) && !XSD.recognizesFileContent(fileContent);
        }
    },

    /**
     * Text files with a ".txt" extension get the plain text builder with no further configuration.
     */
    TEXT(textBuilder()
            .withPathPredicate(byExtension(".txt"))
    );

    /**
     * Matches a key of characters other than whitespace, "!", "#", ":" or "=", then optional
     * spaces and a ":" or "=" separator; for example "a.b = 1" matches, but a key separated from
     * its value only by spaces does not.
     */
    private static final Pattern PROPERTIES_PATTERN = Pattern.compile("\\s*[^\\s!#:=]+\\s*[:=].*");
    /**
     * Matches comment lines whose first non-blank character is "!" or "#".
     */
    private static final Pattern NO_PROPERTIES_PATTERN = Pattern.compile("\\s*[!#].*");

    /**
     * Accepts content only when every inspected line is a property or a comment and at least one
     * property exists. Only zero-length lines are skipped, so a line holding just spaces fails
     * both patterns and rejects the file; an empty list or a comments-only file returns false.
     */
    private static boolean propertiesRecognizesFileContent(List<String> fileContent) {
        boolean foundAProperty = false;
        Iterator<String> lineIterator = fileContent.iterator();
        while (lineIterator.hasNext()) {
            String line = lineIterator.next();
            if (line.isEmpty()) {
                continue;
            }
            if (PROPERTIES_PATTERN.matcher(line).matches()) {
                foundAProperty = true;
                // A trailing backslash continues the value, so the following lines are consumed
                // without being checked; the loop repeats while each consumed line also ends with
                // a backslash, e.g. "a=1\\", "2\\", "3" consumes all three.
                while (line.endsWith("\\") && lineIterator.hasNext()) {
                    line = lineIterator.next();
                }
            } else if (!NO_PROPERTIES_PATTERN.matcher(line).matches()) {
                return false;
            }
        }
        return foundAProperty;
    }

    /**
     * Shared setup for both properties types: properties text features and syntax, a
     * PropertiesNodeLinker inserting after siblings, a properties presentation provider, and
     * manual linking turned off.
     */
    private static MergeTypeBuilder propertiesBuilder() {
        return mergeType()
                .withTextFeatures(TextFeatures.PROPERTIES)
                .withSyntax("text/properties")
                .withLinker(new PropertiesNodeLinker(Inserters::insertAfterSibling))
                .withPresentationProvider(new PropertiesProvider())
                .withoutManualLinking();
    }

    /**
     * Built MergeType that holds this constant's configuration; most accessors of this enum
     * delegate to it.
     */
    private final MergeType wrapped;

    /**
     * Used by constants that configure the path predicate and linker on the builder themselves.
     */
    StandardMergeType(MergeTypeBuilder builder) {
        this.wrapped = builder.build();
    }

    /**
     * matchKeyBuilders() is called during construction, so a constant's override runs before that
     * constant is fully initialized and must not depend on instance state; it currently only
     * builds new objects.
     */
    StandardMergeType(MergeTypeBuilder builder, InserterHolder holder, Predicate<String> pathPredicate) {
        this.wrapped = builder
                .withPathPredicate(pathPredicate)
                .withLinker(new MatchKeyNodeLinker(holder, matchKeyBuilders()))
                .build();
    }

    /**
     * Path recognition is always the builder's predicate; constants cannot override it because it
     * is final.
     */
    @Override
    public final boolean recognizesFilePathString(String filePathString) {
        return wrapped.recognizesFilePathString(filePathString);
    }

    /**
     * Every constant reports support, since this enum lists the Smart Tools types only.
     */
    @Override
    public final boolean isSupportedBySmartTools() {
        return true;
    }

    /**
     * Override to provide custom {@link MatchKeyNodeLinker MatchKeyNodeLinker} relation links.
     */
    @SuppressWarnings("WeakerAccess")
    protected List<MatchKeyBuilder> matchKeyBuilders() {
        // Default key for constants using the three-argument constructor without an override: same
        // parent plus position among equally named siblings.
        return Collections.singletonList(
                combine(SameParent.parentKey(),
                        orderInEquallyNamedSiblings()
                )
        );
    }

    @Override
    public final Serializer serializer() {
        return wrapped.serializer();
    }

    /**
     * Null means no default ordering; only TYPELIST, ENTITY and the two properties types return a
     * comparator.
     */
    @Override
    public Comparator<MergeNode> defaultComparator() {
        return null;
    }

    /**
     * Null like the comparator default; the same four constants supply a localized label.
     */
    @Override
    public String orderingLabel() {
        return null;
    }

    @Override
    public final String syntax() {
        return wrapped.syntax();
    }

    @Override
    public final TextFeatures textFeatures() {
        return wrapped.textFeatures();
    }

    @Override
    public final PresentationProvider presentationProvider() {
        return wrapped.presentationProvider();
    }

    @Override
    public final MergeNodeLinker linker() {
        return wrapped.linker();
    }

    @Override
    public final boolean allowsManualLinking() {
        return wrapped.allowsManualLinking();
    }

    /**
     * Requires "<?xml" followed by a space, some content and "?>", then optional spaces; because
     * callers use String.matches on the whole string, the declaration must come first, so files
     * without one are never recognized by the XML content checks.
     */
    private static final String XML_DECLARATION_REGEX = "<\\?xml .+\\?> *";

    /**
     * The whole path must match, not just a part of it, since matches() is used instead of find().
     */
    private static Predicate<String> byPattern(String regexp) {
        Pattern pattern = Pattern.compile(regexp);
        return path -> pattern.matcher(path).matches();
    }

    /**
     * Takes the text from the last dot, and only when that dot falls inside the file name after
     * the last slash. For "dir/a.tti" the indices are 4 and 5, giving ".tti"; for "a.b/file" the
     * dot at 1 lies before the name start at 4, so it fails. A name like ".gs" gives equal indices
     * and is rejected; comparison is case-sensitive.
     */
    private static Predicate<String> byExtension(String... extensions) {
        Collection<String> extensionsSet = ImmutableSet.copyOf(extensions);
        return path -> {
            int fileNameIndex = path.lastIndexOf("/") + 1;
            int extensionIndex = path.lastIndexOf('.');
            return extensionIndex > fileNameIndex && extensionsSet.contains(path.substring(extensionIndex));
        };
    }

    /*
     * Extraordinary care must be given when match for a part of XML file content
     * because there might be multiple ways the writer can put a value and
     * there can be new lines and spaces placed anywhere between tokens (e.g. brackets, XML tags and element names).
     */

    private static boolean fileContentMatchesXmlRootElementName(@NotNull List<String> fileContent, @NotNull String rootElementNameRegex) {
        // After the root name, "[ >]+" requires a space or ">", so "PCF" matches "<PCF>" or "<PCF
        // id=..." but not "<PCFX>". The trailing space added by normalizedXml lets a root name at
        // the very end still match.
        return normalizedXml(fileContent).matches(XML_DECLARATION_REGEX + "<" + rootElementNameRegex + "[ >]+.*");
    }

    private static boolean fileContentMatchesXmlRootElementNameAndAttribute(
            @NotNull List<String> fileContent, @NotNull String rootElementNameRegex, @NotNull String attributeNameRegex) {
        // The attribute must be inside the root start tag: a space must follow the root name, and
        // "[^>]*" cannot run past the tag's closing ">". For example "<plugin name='x'>" matches,
        // while "<plugin>" with the name on a child does not.
        return normalizedXml(fileContent).matches(
                XML_DECLARATION_REGEX + "<" + rootElementNameRegex + " [^>]*" + attributeNameRegex + " *= *[\"'].*");
    }

    private static boolean fileContentMatchesXmlNamespace(@NotNull List<String> fileContent, @NotNull String namespaceRegex) {
        // Because "[^>]*" cannot cross ">", the namespace must appear inside the first tag after
        // the declaration, preceded by a space.
        return normalizedXml(fileContent).matches(XML_DECLARATION_REGEX + "<[^>]* " + namespaceRegex + ".*");
    }

    @NotNull
    private static String normalizedXml(@NotNull List<String> fileContent) {
        // Lines are joined with spaces so tags split across lines become one string; comments,
        // which may span lines, are removed non-greedily, then all whitespace runs collapse to one
        // space, so "<PCF\n   id" becomes "<PCF id". The appended space gives patterns such as "[
        // >]+" and " *" a character to match at the end.
        return (Joiner.on(" ").join(fileContent) + " ")
                .replaceAll("<!--.*?-->", "")
                .replaceAll("\\s+", " ");
    }

    /**
     * The two linker factories differ only in wrapping the inserter with immutableHolder or
     * mutableHolder; only TYPELIST and ENTITY use the mutable form.
     */
    private static MergeNodeLinker immutableLinker(Inserter inserter, List<MatchKeyBuilder> matchKeyBuilders) {
        return new MatchKeyNodeLinker(immutableHolder(inserter), matchKeyBuilders);
    }

    private static MergeNodeLinker mutableLinker(Inserter inserter, List<MatchKeyBuilder> matchKeyBuilders) {
        return new MatchKeyNodeLinker(mutableHolder(inserter), matchKeyBuilders);
    }
}
