package com.elnovio.upgrade.steps.granite.pl;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;
import com.elnovio.upgrade.steps.util.XmlNodeWriter;

import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class InboundIntegrationConfigUpgradeStep extends BaseUpgradeStep {
  /**
   * Classpath resource whose threadpools children are the pools the upgraded file must contain.
   */
  static private final String DEFAULT_XML = "com/elnovio/upgrade/steps/granite/pl/InboundIntegrationConfig/default.xml";

  /*
   * Function interface describing a transform operation on an element
   */
  static private interface Transform {
    void op(Element elem);
  }

  /*
   * Class describing an element by name, whether it is required, a default
   * value which is used if the element has no text in the old document,
   * and a transform that is applied to the element.
   */
  static private class ElementMarker {
    final String name;
    final boolean required;
    final String defaultValue;
    final Transform transform;

    ElementMarker(@NotNull String name, boolean required) {
      this(name, required, "", elem -> {});
    }

    ElementMarker(@NotNull String name, boolean required, @NotNull String defaultValue) {
      this(name, required, defaultValue, elem -> {});
    }

    ElementMarker(@NotNull String name, boolean required, @NotNull Transform transform) {
      this(name, required, "", transform);
    }

    ElementMarker(@NotNull String name, boolean required, @NotNull String defaultValue, @NotNull Transform transform) {
      this.name = name;
      this.required = required;
      this.defaultValue = defaultValue;
      this.transform = transform;
    }

    void doTransform(Node node) {
      // Blank non-CDATA text between elements is discarded; CDATA counts as data and is kept even
      // when blank.
      if (isWhitespaceOnlyTextNode(node)) {
        node.getParentNode().removeChild(node);
      } else if (node instanceof Element) {
        doTransformElement((Element) node);
      }
    }

    private boolean isWhitespaceOnlyTextNode(Node node) {
      return node instanceof Text && !(node instanceof CDATASection) && node.getNodeValue().trim().isEmpty();
    }

    private void doTransformElement(Element elem) {
      // Text children are removed and their trimmed text concatenated, then re-added as one node
      // after any child elements. The default applies only when that text is empty.
      String immediateTextContent = extractImmediateTextContentFromElement(elem);
      if (immediateTextContent.isEmpty()) {
        immediateTextContent = defaultValue;
      }
      if (!immediateTextContent.isEmpty()) {
        // append text to element to maintain any original formatting
        elem.appendChild(elem.getOwnerDocument().createTextNode(immediateTextContent));
        // re-attach any comments to the top of the element
        Node elemParent = elem.getParentNode();
        // Comments inside the element are moved to just before it; they are gathered into a list
        // before any is moved.
        StreamingXmlUtil.childrenOf(elem, Comment.class)
            .collect(Collectors.toList())
            .stream().forEach(n -> elemParent.insertBefore(n, elem));
      }
      // Transform failures propagate, except when an ancestor carries an owning comment, that is,
      // the element was parsed out of a commented-out block.
      try {
        transform.op(elem);
      }
      catch(Exception t) {
        // only throw exception if not surrounded with a commented-out block
        if(!enclosedByOwningComment(elem)) {
          throw t;
        }
      }
    }
  }

  /**
   * Each marker list gives the output order of an element's children; required entries are created
   * when missing, and a default value fills an element with no text. The lists refer to methods of
   * this instance.
   */
  private final List<ElementMarker> _orderedTopLevelElementMarkers = Collections.singletonList(
    new ElementMarker("integration", true, this::upgradeIntegration)
  );

  // A map of the top-level elements in the expected order
  private final List<ElementMarker> _orderedTopLevelIntegrationElementMarkers = Arrays.asList(
    new ElementMarker("threadpools", true, this::upgradeThreadpools),
    new ElementMarker("integrations", true, this::upgradeIntegrations)
  );

  // A map of <integrations><{integration}> elements in the expected order
  private final List<ElementMarker> _orderedIntegrationsElementMarkers = Arrays.asList(
    new ElementMarker("file-integration", false, this::upgradeFileIntegration),
    new ElementMarker("jms-integration", false, this::upgradeJMSIntegration),
    new ElementMarker("db-integration", false, this::upgradeDBIntegration),
    new ElementMarker("custom-integration", false, this::upgradeCustomIntegration)
  );

  // A map of the <threadpools><threadpool> elements in the expected order
  private final List<ElementMarker> _orderedThreadpoolsElementMarkers = Collections.singletonList(
    new ElementMarker("threadpool", false, this::upgradeThreadpool)
  );

  // A map of the <threadpool><{element}> elements in the expected order
  private final List<ElementMarker> _orderedThreadpoolElementMarkers = Arrays.asList(
    new ElementMarker("gwthreadpooltype", true, this::upgradeThreadpoolType),
    new ElementMarker("gwthreadpoolsize", true, this::upgradeThreadpoolSize),
    new ElementMarker("workmanagerjndi", true, this::upgradeThreadpoolWorkManagerJNDI)
  );

  // A map of the <integrations><{integration}><{element}> elements in the expected order
  private final List<ElementMarker> _baseOrderedIntegrationElementMarkers = Arrays.asList(
    new ElementMarker("threadpool", true, "gw_default"),
    new ElementMarker("pollinginterval", true),
    new ElementMarker("throttleinterval", true),
    new ElementMarker("ordered", true),
    new ElementMarker("stoponerror", true),
    new ElementMarker("transactional", true),
    new ElementMarker("osgiservice", true),
    new ElementMarker("traceabilityidcreationpoint", true)
  );

  // A map of the <integrations><{integration}><{element}> elements that are specific to file-integration in the expected order
  private final List<ElementMarker> _orderedFileIntegrationElementMarkers = Arrays.asList(
    new ElementMarker("pluginhandler", true, "testFilePluginHandler"),
    new ElementMarker("processingmode", true, this::upgradeElementToLowerCase),
    new ElementMarker("incoming", true, "/tmp/file/incoming"),
    new ElementMarker("processing", true, "/tmp/file/processing"),
    new ElementMarker("error", true, "/tmp/file/error"),
    new ElementMarker("done", true, "/tmp/file/done"),
    new ElementMarker("charset", true),
    new ElementMarker("createdirectories", true)
  );

  // A map of the <integrations><{integration}><{element}> elements that are specific to jms-integration in the expected order
  private final List<ElementMarker> _orderedJMSIntegrationElementMarkers = Arrays.asList(
    new ElementMarker("pluginhandler", true, "testJMSPluginHandler"),
    new ElementMarker("connectionfactoryjndi", true, "testConnectionJNDI"),
    new ElementMarker("destinationjndi", true, "testDestinationJNDI"),
    new ElementMarker("user", true),
    new ElementMarker("password", true),
    new ElementMarker("durablesubscription", true),
    new ElementMarker("nolocal", true),
    new ElementMarker("messageselector", true),
    new ElementMarker("messagereceivetimeout", true),
    new ElementMarker("batchlimit", true),
    new ElementMarker("jndi-properties", true)
  );

  // A map of the <integrations><{integration}><{element}> elements that are specific to custom-integration in the expected order
  private final List<ElementMarker> _orderedCustomIntegrationElementMarkers = Arrays.asList(
    new ElementMarker("workagentimpl", true, "com.myexample.agent"),
    new ElementMarker("parameters", true, this::upgradeParameters)
  );

  // A map of the <integrations><{integration}><parameters><parameter>{element} elements in the expected order
  private final List<ElementMarker> _orderedParameterElementMarkers = Arrays.asList(
    new ElementMarker("key", true),
    new ElementMarker("value", true)
  );

  static private final String _COMMENT_NODE_KEY = "comment";

  protected InboundIntegrationConfigUpgradeStep(StepMetadata metadata) {
    super(metadata);
  }

  @Override
  public void execute(
    @NotNull final UpgradeContext context,
    @NotNull final UpgradeStepLogger logger,
    @NotNull final UpgradeStepsConfig config
  ) {
    String INBOUND_INTEGRATION_CONFIG_XML = "config/integration/inbound-integration-config.xml";

    new UpgradeStepHelper(context.getModule(), logger, config)
      .withXmlUpgrader(this::upgradeDocument)
      .upgradeFile(INBOUND_INTEGRATION_CONFIG_XML);
  }

  // private constants
  private final String NAMESPACE_PREFIX = "cii";
  private final String NEW_UNMANAGED_THREADPOOL_NODE_NAME_PREFIX = "unmanaged-threadpool-";
  private final String NEW_MANAGED_THREADPOOL_NODE_NAME = "j2ee-managed-threadpool";
  /**
   * Shared with upgradeThreadpoolSize, which matches the same fixed pool name.
   */
  private final String FIXED_TYPE = "fixed";

  /**
   * Main function for upgrading the {@code document}.
   */
  private void upgradeDocument(@NotNull final Document document) {
    // Order matters: the markers strip the cii prefix and reorder first, then commented-out nodes
    // are folded back into their comments, and the defaults go in last so they are neither
    // reordered nor transformed.
    if(needsUpgrade(document)) {
      upgradeUsingElementMarkers(document, _orderedTopLevelElementMarkers);
      filterAssociatedCommentNodes(document.getDocumentElement(), 1);
      insertDefaultXML(document);
    }
  }

  private boolean needsUpgrade(@NotNull final Document document) {
    // Only the first threadpools element in document order is consulted, here and in
    // insertDefaultXML.
    Node threadpools = Option.of(document.getElementsByTagName("threadpools").item(0))
      .getOrElse(() -> document.getElementsByTagName(NAMESPACE_PREFIX + ":threadpools").item(0));
    io.vavr.collection.HashSet<String> names = io.vavr.collection.HashSet.ofAll(StreamingXmlUtil.childrenOf(threadpools, Element.class))
      .flatMap(element -> attributeValue(element, "name"));
    // An upgrade is needed when some element among the default threadpools has no name attribute
    // or has a name no existing threadpool carries, so a nameless default always triggers it. Once
    // every default name is present the document is left untouched, and a second run does not
    // insert the defaults again.
    return readThreadPoolsFromDefaultXml()
      .filter(n -> n instanceof Element)
      .map(Element.class::cast)
      .exists(e -> !attributeValue(e, "name").exists(names::contains));
  }

  private static Option<String> attributeValue(Element element, String name) {
    NamedNodeMap attributes = element.getAttributes();
    return Option.of(attributes.getNamedItem(name)).map(a -> a.getNodeValue());
  }

  /**
   * This function will filter out nodes belonging to a commented-out block
   * and merge them back into their owning comment node.
   */
  private void filterAssociatedCommentNodes(@NotNull final Element element, final int indent) {
    Node childNode = element.getFirstChild();
    while(childNode != null) {
      Node processNode = childNode; // local copy of childNode since the comment might need to be attached above its child node if missing
      // Advanced before processNode may be removed below.
      childNode = childNode.getNextSibling();
      if(processNode instanceof Element) {
        // Children are merged first, so a nested element is formatted after its own commented-out
        // descendants are back in their comments.
        filterAssociatedCommentNodes((Element) processNode, indent + 1);
      }
      Comment owningCommentNode = getOwningCommentForNode(processNode);
      if(owningCommentNode != null) {
        Node previousNode = processNode.getPreviousSibling();
        Node nextNode = processNode.getNextSibling();
        // The owning comment may still sit elsewhere, for example queued with another element; it
        // is moved to where processNode is, just before its next sibling.
        if(owningCommentNode.getParentNode() != element) {
          owningCommentNode = (Comment) element.insertBefore(owningCommentNode, nextNode);
        }
        StringBuilder newCommentSB = new StringBuilder(owningCommentNode.getNodeValue());
        String originalClosingDelimiter = "";
        // For a comment nested in another commented-out block, the trailing close delimiter is
        // taken off and re-appended after the new text, keeping that text inside it.
        if(enclosedByOwningComment(owningCommentNode)) {
          originalClosingDelimiter = extractClosingDelimiter(newCommentSB);
        }
        if(processNode instanceof Element) {
          // A newline goes before the first element of a run belonging to the same comment and
          // after each element in the middle of the run, but not after the last.
          boolean firstChildInComment = previousNode == null || owningCommentNode != getOwningCommentForNode(previousNode);
          boolean lastChildInComment = nextNode == null || owningCommentNode != getOwningCommentForNode(nextNode);
          if(firstChildInComment) { newCommentSB.append('\n'); }
          newCommentSB.append(removeCommentDelimiters(XmlNodeWriter.formatElement((Element)processNode, lastChildInComment, indent)));
          if(!firstChildInComment && !lastChildInComment) { newCommentSB.append('\n'); } // add newline between elements, but not otherwise
        }
        else if (processNode instanceof Text) {
          String textContent = processNode.getNodeValue();
          // Blank text between merged nodes is not copied into the comment.
          if(!textContent.trim().isEmpty()) {
            newCommentSB.append(textContent);
          }
        }
        else if (processNode instanceof Comment) {
          newCommentSB.append(processNode.getNodeValue());
        }
        newCommentSB.append(originalClosingDelimiter);
        owningCommentNode.setNodeValue(newCommentSB.toString());
        // Once merged into the comment, the node itself is removed.
        element.removeChild(processNode);
      }
    }
  }

  /**
   * Only called if needed.
   * Simply reads default nodes from default xml file and inserts them.
   */
  private void insertDefaultXML(@NotNull final Document document) {
    Node threadpoolsNode = document.getElementsByTagName("threadpools").item(0);
    // Each node goes in front of the current first child, so the reversed sequence comes out in
    // file order. Example: defaults A, B, C arrive as C, B, A and end up as A, B, C ahead of the
    // existing pools.
    readThreadPoolsFromDefaultXml()
      .map(node -> document.importNode(node, true))
      .forEach(imported -> threadpoolsNode.insertBefore(imported, threadpoolsNode.getFirstChild()));
  }

  private Seq<Node> readThreadPoolsFromDefaultXml() {
    try (InputStream inputStream = getClass().getClassLoader().getResourceAsStream(DEFAULT_XML)) {
      Node defaultThreadpoolsNode = XmlDomUtil.readDocument(inputStream, true)
        .getElementsByTagName("threadpools")
        .item(0);
      // Reversed because insertDefaultXML always inserts at the front; needsUpgrade only tests
      // membership. The resource is parsed again on every call, so each caller gets its own
      // document.
      return Stream.ofAll(StreamingXmlUtil.childrenOf(defaultThreadpoolsNode))
        .reverse();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Recursive traversal of the nodes.
   * Compares using Node names because only difference is expected to be its namespace
   */
  private void upgradeUsingElementMarkers(@NotNull final Node node, List<ElementMarker> orderedElementMarkersList) {
    upgradeUsingElementMarkers(node, Collections.emptyList(), orderedElementMarkersList);
  }

  private void upgradeUsingElementMarkers(@NotNull final Node node, List<ElementMarker> baseOrderedElementMarkersList, List<ElementMarker> orderedElementMarkersList) {
    // Create a multimap to hold all of the subelements in insertion ordered by key
    final Multimap<String, Node> subelementMap = LinkedHashMultimap.create();
    // Every child is detached into the map under the name of the next element, so whitespace and
    // comments travel with the element after them. Nodes after the last element go under that last
    // name, or under a null key when there is no element at all.
    attachAssociatedNodes(node, subelementMap, null);
    // process each of the specified top-level elements in the correct order
    baseOrderedElementMarkersList.forEach(em -> processElementMarker(node, subelementMap, em));
    // Base markers run first, so shared elements lead the output. processElementMarker removes its
    // key, so a name in both lists is handled once, by the base list. Whatever no marker claims is
    // appended afterwards in first-seen order, untransformed.
    orderedElementMarkersList.forEach(em -> processElementMarker(node, subelementMap, em));
    // finally attach anything else that could not be ordered properly
    subelementMap.entries().forEach(e -> node.appendChild(e.getValue()));
  }

  /*
   * Process element marker
   * @param em marker for the element to process
   */
  private void processElementMarker(
    @NotNull final Node node,
    @NotNull final Multimap<String, Node> subelementMap,
    @NotNull final ElementMarker em
  ) {
    // removeAll returns every node stored under the name, including the whitespace and comments
    // queued ahead of each occurrence. doTransform drops blank text, transforms elements and
    // leaves comments where they were appended.
    Collection<Node> subelementNodesCollection = subelementMap.removeAll(em.name);
    if(subelementNodesCollection.isEmpty()) {
      // A missing required element is created empty so doTransformElement can fill in the default.
      // Example: an integration without threadpool gets a threadpool element with text
      // "gw_default".
      if (em.required) { // this element is required. Attach it even if is empty
        em.doTransform(node.appendChild(node.getOwnerDocument().createElement(em.name)));
      }
    }
    else {
      // all of the subelements of name key should be processed together
      subelementNodesCollection.forEach(se -> em.doTransform(node.appendChild(se)));
    }
  }

  /**
   * Strips old namespace from node name.
   */
  private void stripOldNamespace(@NotNull final Node node) {
    // Rename nodes from cii:node to node (below)
    String nodeName = node.getNodeName();
    if(nodeName.startsWith(NAMESPACE_PREFIX + ":")) {
      // Renamed with a null namespace, e.g. "cii:threadpool" becomes "threadpool"; names without
      // the "cii:" prefix are left alone.
      node.getOwnerDocument().renameNode(node, null, nodeName.substring(NAMESPACE_PREFIX.length() + 1));
    }
  }

  /*
   * return text context from immediate text node children trimmed of whitespace.
   * Does NOT trim whitespace from CDATA nodes since that is considered to be
   * exact data and not part of the formatting.
   */
  @NotNull
  private static String getImmediateTextContentFromElement(@NotNull final Element element) {
    // return concatenation of trimmed text
    return StreamingXmlUtil.childrenOf(element, Text.class)
      .map(InboundIntegrationConfigUpgradeStep::getTrimmedText)
      .reduce(String::concat)
      .orElse("");
  }

  /*
   * return text context from immediate text node children trimmed of whitespace,
   * removing those text nodes from the element.
   * Does NOT trim whitespace from CDATA nodes since that is considered to be
   * exact data and not part of the formatting.
   */
  @NotNull
  private static String extractImmediateTextContentFromElement(@NotNull final Element element) {
    // return concatenation of trimmed text
    return StreamingXmlUtil.childrenOf(element, Text.class)
      .collect(Collectors.toList())
      .stream()
      .map(n -> (Text) element.removeChild(n)) // remove the immediate text node children
      .map(InboundIntegrationConfigUpgradeStep::getTrimmedText)
      .reduce(String::concat)
      .orElse("");
  }

  /*
   * return text from text node trimmed except in the case of a CDATA text node.
   */
  @NotNull
  private static String getTrimmedText(@NotNull final Text node) {
    // CDATA is returned verbatim, other text trimmed; e.g. " 10 " gives "10".
    return (node instanceof CDATASection) ? node.getNodeValue() : node.getNodeValue().trim();
  }

  /*
   * Attach associated nodes info in map to be appended later.
   * The map will be ordered first by key insertion and then subelements by their order.
   */
  private void attachAssociatedNodes(
    @NotNull final Node node,
    @NotNull final Multimap<String, Node> subelementMap,
    Comment owningCommentNode // only used for a commented out block
  ) {
    List<Node> associatedNodes = new LinkedList<>();
    Node childNode = node.getFirstChild();
    String lastElementName = null;
    while(childNode != null) {
      Node processNode = childNode; // local copy of childNode since the comment might need to be attached above its child node if missing
      // The next sibling is taken before processNode is detached.
      childNode = childNode.getNextSibling();
      Node originalProcessNode = processNode; // for cleanup purposes
      // Inside a commented-out block the nodes come from a separately parsed document, so each is
      // imported into the comment's document and tagged with that comment;
      // filterAssociatedCommentNodes later uses the tag to fold it back.
      if(owningCommentNode != null) {
        // if a named owning comment node is passed in (commented-out block), don't call getOwningCommentNode, but import and set
        processNode = owningCommentNode.getOwnerDocument().importNode(processNode, true);
        setOwningCommentForNode(processNode, owningCommentNode);
      }
      associatedNodes.add(processNode);
      if(processNode instanceof Element) {
        stripOldNamespace(processNode);
        lastElementName = processNode.getNodeName();
        // all associated whitespace and comment nodes go together
        subelementMap.putAll(lastElementName, associatedNodes);
        associatedNodes = new LinkedList<>();
      }
      else if (processNode instanceof Comment) {
        // attach any parsed commented-out nodes -- DO NOT move to the top of the list. order is important
        attachParsedXMLForComments((Comment) processNode, subelementMap);
      }
      // The original is removed, not the imported copy, because only the original is a child of
      // node.
      originalProcessNode.getParentNode().removeChild(originalProcessNode);
    }
    // attach the remaining nodes to the last element node name
    subelementMap.putAll(lastElementName, associatedNodes);
  }

  private static Comment getOwningCommentForNode(@NotNull final Node node) {
    // The owning comment is stored as DOM user data under _COMMENT_NODE_KEY; null for nodes not
    // parsed out of a comment.
    return (Comment) node.getUserData(_COMMENT_NODE_KEY);
  }

  private void setOwningCommentForNode(@NotNull final Node node, @NotNull final Comment owningCommentNode) {
    node.setUserData(_COMMENT_NODE_KEY, owningCommentNode, null);
  }

  /**
   * Matches an XML comment open or close delimiter in literal, entity-escaped or CDATA-wrapped
   * form, ignoring case, so delimiters of comments nested inside a comment are found. The named
   * groups open and close tell which kind matched.
   */
  static private final Pattern _XML_NESTED_COMMENT_DELIMITER_PATTERN = Pattern.compile(
      "(?<open>(<!\\[CDATA\\[<!--]]>)|(?:(<|&lt;|&#060;|&#h003C;)(?:!|&#033;|&#h0021;)(?:(-|&#045;|&#h002D;){2}|&ndash;)))|" +
      "(?<close>(?:(<!\\[CDATA\\[-->]]>)|((?:(?:-|&#045;|&#h002D;){2}|&ndash;)(?:>|&gt;|&#062;|&#h003E;))))"
    , Pattern.CASE_INSENSITIVE
    );
  /**
   * The commented-out text is wrapped in one root element so several sibling elements parse as a
   * single document. Example: "<a>1</a><b/>" is parsed as
   * "<commented_xml><a>1</a><b/></commented_xml>".
   */
  static private final String _COMMENTED_XML_PROLOGUE = "<commented_xml>";
  static private final String _COMMENTED_XML_EPILOGUE = "</commented_xml>";
  private void attachParsedXMLForComments(@NotNull final Comment commentNode, @NotNull final Multimap<String, Node> subelementMap) {
    try {
      StringBuffer xmlContentSB = new StringBuffer(_COMMENTED_XML_PROLOGUE);
      String commentContent = commentNode.getNodeValue();
      Matcher xmlCommentDelimiterMatcher = _XML_NESTED_COMMENT_DELIMITER_PATTERN.matcher(commentContent);
      String originalOpenDelimiter = "";
      String originalCloseDelimiter = "";
      int openCount = 0;
      boolean nestedComment = enclosedByOwningComment(commentNode);
      while(xmlCommentDelimiterMatcher.find()) {
        // An empty replacement copies the text before the match and drops the match itself; the
        // delimiter is written back explicitly below.
        xmlCommentDelimiterMatcher.appendReplacement(xmlContentSB, "");
        String delimiter = xmlCommentDelimiterMatcher.group();
        if(xmlCommentDelimiterMatcher.start("open") != -1) {
          // For a comment that is itself inside a commented-out block, a delimiter at the very
          // start or end belongs to the enclosing comment; it is held aside and becomes the
          // comment's new value.
          if(nestedComment && xmlCommentDelimiterMatcher.start() == 0) {
            // comment start is inside another
            // do not put comment start delimiters or return to upper comment
            originalOpenDelimiter = delimiter;
            continue;
          }
          // Only the outermost open gets a real "<!--" in front of it, and a real "-->" is added
          // when the depth returns to zero, so nested delimiters and everything between them stay
          // comment text instead of markup.
          if(openCount++ == 0) {
            // open comment delimiters should actually only be placed if it is the first
            // open delimiter, thus not nested.
            xmlContentSB.append("<!--");
          }
          xmlContentSB.append(delimiter);
        }
        else {
          //close delimiter
          if(nestedComment && xmlCommentDelimiterMatcher.end() == commentContent.length()) {
            // comment is inside another
            // do not put comment close delimiters or return to upper comment
            originalCloseDelimiter = delimiter;
            continue;
          }
          xmlContentSB.append(delimiter);
          // A close with no open pending is written as plain text.
          if(openCount > 0) {
            if (--openCount == 0) {
              // If an open comment delimiter was placed, then we need to make sure
              // a close delimiter is placed to match it. The switch is made based on depth.
              xmlContentSB.append("-->");
            }
          }
        }
      }
      xmlCommentDelimiterMatcher.appendTail(xmlContentSB);
      xmlContentSB.append(_COMMENTED_XML_EPILOGUE);
      // build document fragment, strip original comment text, and attach subelements
      Document commentedDocument = XmlDomUtil.readDocument(xmlContentSB.toString(), false);
      // Parsed nodes are imported into the original document, tagged with this comment and queued
      // under their element names. Afterwards the comment keeps only the held outer delimiters,
      // which is an empty value for a top-level comment. A parse failure lands in the catch and
      // leaves the comment as it was.
      attachAssociatedNodes(commentedDocument.getDocumentElement(), subelementMap, commentNode);
      // Include the the open and close delimiters for nested comments
      commentNode.setNodeValue(originalOpenDelimiter + originalCloseDelimiter);
    } catch(Exception ignore) {
      // This should only throw an exception if the comment is not well-formed XML or starts with solely a close comment delimiters.
      // This is fine in the fact that it means we can assume the comment is always surrounding something,
      // which does not get carried along to the upgraded xml.
    }
  }

  // Checks to see if the current node is a nested comment
  private static boolean enclosedByOwningComment(@NotNull final Node node) {
    // True when any node from ancestorsOf carries an owning-comment tag.
    return StreamingXmlUtil.ancestorsOf(node).anyMatch(n -> (getOwningCommentForNode(n) != null));
  }

  // Extract existing close delimiter for updating comment delimiter match builder
  // If it is already set, it should already have open delimiters inside. Also, we can safely
  // assume a last match that is within the comment is a close delimiter.
  // This should not be called if it is not a nested comment
  private String extractClosingDelimiter(StringBuilder commentSB) {
    Matcher xmlCommentDelimiterMatcher = _XML_NESTED_COMMENT_DELIMITER_PATTERN.matcher(commentSB.toString());
    int lastStart = -1;
    int lastEnd = -1;
    String lastCloseDelimiter = "";
    while(xmlCommentDelimiterMatcher.find()) {
      if(xmlCommentDelimiterMatcher.start("close") != -1) {
        lastCloseDelimiter = xmlCommentDelimiterMatcher.group();
        lastStart = xmlCommentDelimiterMatcher.start();
        lastEnd = xmlCommentDelimiterMatcher.end();
      }
    }
    // Only a close delimiter ending exactly at the end of the text is split off. Example:
    // "<a/>--&gt;" leaves "<a/>" in the builder and returns "--&gt;" so merged text can go before
    // it; otherwise "" is returned and the builder is unchanged.
    if(lastEnd == commentSB.length()) {
      commentSB.setLength(lastStart); // end built comment at close delimiter
      return lastCloseDelimiter;
    }
    return "";
  }

  /**
   * Only literal delimiters are removed; inside the merged comment value they would end or break
   * the surrounding comment when written.
   */
  static private final Pattern _XML_EXPLICIT_COMMENT_DELIMITER_PATTERN = Pattern.compile("<!--|-->");
  private String removeCommentDelimiters(String commentedXml) {
    Matcher xmlExplicitCommentDelimiterMatcher = _XML_EXPLICIT_COMMENT_DELIMITER_PATTERN.matcher(commentedXml);
    return xmlExplicitCommentDelimiterMatcher.replaceAll("");
  }

  /**
   * Tanslate element <integration></integration> into it's subelement map orderded by name insertion.
   * The first level of subelements is threadpools and integrations.
   *
   * NOTE: These tranform functions should operate only on Element objects, as that is
   *       what is passed in. If the result generates an additional subelement transform
   *       then doTransform should be called on that new Element.
   */
  private void upgradeIntegration(@NotNull final Element element) throws DOMException {
    // constants
    String SCHEMA_LOCATION_ATTR = "xsi:schemaLocation";
    // The xsi and cii namespace declarations and the schema location are removed, and the inbound
    // namespace is set as the default xmlns.
    String SCHEMA_INSTANCE_ATTR = "xmlns:xsi";
    String NAMESPACE_ATTR = "xmlns:" + NAMESPACE_PREFIX;
    String NEW_NAMESPACE_ATTR = "xmlns";
    String NEW_NAMESPACE_VALUE = "http://elnovio.com/config/integration/inbound";

    // remove schema installation values
    element.removeAttribute(SCHEMA_LOCATION_ATTR);
    element.removeAttribute(SCHEMA_INSTANCE_ATTR);
    element.removeAttribute(NAMESPACE_ATTR);
    // use the namespace as default instead of the prefixed one
    element.setAttribute(NEW_NAMESPACE_ATTR, NEW_NAMESPACE_VALUE);
    // order <integration></integration> subelements
    upgradeUsingElementMarkers(element, _orderedTopLevelIntegrationElementMarkers);
  }

  /**
   * Tanslate element <threadpools></threadpools> into it's subelement map orderded by name insertion.
   */
  private void upgradeThreadpools(@NotNull final Element element) {
    // order <threadpools></threadpools> subelements
    upgradeUsingElementMarkers(element, _orderedThreadpoolsElementMarkers);
  }

  /*
   * Tanslate element <threadpool></threadpool> into it's subelement map orderded by name insertion.
   */
  private void upgradeThreadpool(@NotNull final Element element) {
    // order <threadpool></threadpool> subelements
    upgradeUsingElementMarkers(element, _orderedThreadpoolElementMarkers);
  }

  /*
   * Reformat merge gwthreadpooltype into corresponding equivalent thread pool type
   */
  private void upgradeThreadpoolType(@NotNull final Element element) {
    // constants
    final String FORKJOIN_TYPE  = "forkjoin";
    final String CACHED_TYPE    = "cached";
    final String SINGLE_TYPE    = "single";
    final String COMMONJ_TYPE   = "commonj";
    final String CUSTOM_TYPE    = "custom";
    final String JBOSS_TYPE     = "jboss";
    final String EMPTY_TYPE     = "";

    // This must run before gwthreadpoolsize and workmanagerjndi are transformed, because both
    // decide what to do from the parent's new name; the marker order in the threadpool list
    // guarantees this. Example: text "Fixed" is lowercased and the parent becomes
    // "unmanaged-threadpool-fixed"; "custom" or no text gives "unmanaged-threadpool-forkjoin";
    // "commonj" or "jboss" give "j2ee-managed-threadpool".
    Node threadpoolNode = element.getParentNode();
    // determine and map to new type
    String threadpoolType = getImmediateTextContentFromElement(element).toLowerCase();
    String newThreadpoolNodeName;
    switch(threadpoolType) {
      case FORKJOIN_TYPE:
      case CACHED_TYPE:
      case SINGLE_TYPE:
      case FIXED_TYPE:
        newThreadpoolNodeName = NEW_UNMANAGED_THREADPOOL_NODE_NAME_PREFIX + threadpoolType;
        break;
      case COMMONJ_TYPE:
      case JBOSS_TYPE:
        newThreadpoolNodeName = NEW_MANAGED_THREADPOOL_NODE_NAME;
        break;
      case CUSTOM_TYPE:
      case EMPTY_TYPE:
        newThreadpoolNodeName = NEW_UNMANAGED_THREADPOOL_NODE_NAME_PREFIX + FORKJOIN_TYPE;
        break;
      default:
        // Any other value fails the step, unless the element sits inside a commented-out block,
        // where doTransformElement swallows the exception.
        throw new RuntimeException("Unknown threadpool type: " + threadpoolType);
    }
    // The type element is dropped; from here on only the parent's name carries the type.
    threadpoolNode.removeChild(element);
    threadpoolNode.getOwnerDocument().renameNode(threadpoolNode, null, newThreadpoolNodeName);
  }

  /*
   * re-name gwthreadpoolsize to size if merged node is of fixed type, otherwise remove it
   */
  private void upgradeThreadpoolSize(@NotNull final Element element) {
    // constants
    String NEW_SIZE_NODE_NAME = "size";

    // Relies on gwthreadpooltype having renamed the parent already. The size is kept, renamed to
    // "size", only for fixed unmanaged pools and is removed for every other pool.
    Node threadpoolNode = element.getParentNode();
    if(threadpoolNode.getNodeName().contentEquals(NEW_UNMANAGED_THREADPOOL_NODE_NAME_PREFIX + FIXED_TYPE)) {
      element.getOwnerDocument().renameNode(element, null, NEW_SIZE_NODE_NAME);
    }
    else {
      threadpoolNode.removeChild(element);
    }
  }

  /*
   * re-name workmanagerjndi to jndi if parent node is a managed thread pool, folding default jndi
   * values into empty value, otherwise remove it
   */
  private void upgradeThreadpoolWorkManagerJNDI(@NotNull final Element element) {
    // constants
    String NEW_JNDI_NODE_NAME = "jndi";
    String DEFAULT_WEBSPHERE_JNDI = "wm/default";
    String DEFAULT_WEBLOGIC_JNDI = "default";


    // Renamed to jndi only under a managed pool. Its text is removed and put back only when it is
    // neither "wm/default" nor "default", so those two values leave an empty jndi element. Other
    // pools lose the element.
    Node threadpoolNode = element.getParentNode();
    if(threadpoolNode.getNodeName().contentEquals(NEW_MANAGED_THREADPOOL_NODE_NAME)) {
      element.getOwnerDocument().renameNode(element, null, NEW_JNDI_NODE_NAME);
      String JNDI = extractImmediateTextContentFromElement(element);
      if(!JNDI.contentEquals(DEFAULT_WEBSPHERE_JNDI) && !JNDI.contentEquals(DEFAULT_WEBLOGIC_JNDI)) {
        element.appendChild(element.getOwnerDocument().createTextNode(JNDI));
      }
    }
    else {
      threadpoolNode.removeChild(element);
    }
  }

  /**
   * Tanslate element <integrations></integrations> into it's subelement map orderded by name insertion.
   */
  private void upgradeIntegrations(@NotNull final Element element) {
    // order <integrations></integrations> subelements
    upgradeUsingElementMarkers(element, _orderedIntegrationsElementMarkers);
  }

  /**
   * Tanslate element <file-integration></file-integration> into it's subelement map orderded by name insertion.
   */
  private void upgradeFileIntegration(@NotNull final Element element) {
    // order <file-integration></file-integration> subelements
    upgradeUsingElementMarkers(element,
      _baseOrderedIntegrationElementMarkers,
      _orderedFileIntegrationElementMarkers);
  }

  /**
   * Tanslate element <jms-integration></jms-integration> into it's subelement map orderded by name insertion.
   */
  private void upgradeJMSIntegration(@NotNull final Element element) {
    // order <jms-integration></jms-integration> subelements
    upgradeUsingElementMarkers(element,
      _baseOrderedIntegrationElementMarkers,
      _orderedJMSIntegrationElementMarkers);
  }

  /**
   * Remove element <db-integration></db-integration>.
   */
  private void upgradeDBIntegration(@NotNull final Element element) {
    // remove no longer used db-integration element type
    element.getParentNode().removeChild(element);
  }

  /**
   * Tanslate element <custom-integration></custom-integration> into it's subelement map orderded by name insertion.
   */
  private void upgradeCustomIntegration(@NotNull final Element element) {
    // order <custom-integration></custom-integration> subelements
    upgradeUsingElementMarkers(element,
      _baseOrderedIntegrationElementMarkers,
      _orderedCustomIntegrationElementMarkers);
  }

  /**
   * Normalize the immediate text of an element to lowercase.
   */
  private void upgradeElementToLowerCase(@NotNull final Element element) {
    // normalize to lowercase
    StreamingXmlUtil.childrenOf(element, Text.class)
      .forEach(n -> n.setNodeValue(n.getNodeValue().toLowerCase()));
  }

  /**
   * Move element <parameters></parameters> into a <parameters> parent as a <parameter> element
   * and order its subelements by name insertion.
   */
  private void upgradeParameters(@NotNull final Element element) {
    // correct parent node
    if (element.getFirstChild() == null) {
      //Don't add parameters node if not needed
      return;
    }

    // Each non-empty parameters element becomes a parameter inside a parameters wrapper; an empty
    // one is left as it is. If the nearest preceding element sibling is already named parameters,
    // such as the wrapper made for an earlier one, it is reused, so two consecutive parameters
    // elements end up as one parameters holding two parameter elements.
    Node oldParentNode = element.getParentNode();
    Node newParentNode = element.getPreviousSibling();
    // find last parameters element (if it exists)
    while(newParentNode != null && !(newParentNode instanceof Element)) {
      newParentNode = newParentNode.getPreviousSibling();
    }
    if(newParentNode != null && newParentNode.getNodeName().contentEquals("parameters")) {
      // have a parameters element, so leave it in place
    }
    else {
      // move original element to parameters below
      newParentNode = oldParentNode.insertBefore(element.getOwnerDocument().createElement("parameters"), element);
    }
    newParentNode.appendChild(element);
    element.getOwnerDocument().renameNode(element, null, "parameter");
    // order transformed parameter element
    upgradeUsingElementMarkers(element, _orderedParameterElementMarkers);
  }

}
