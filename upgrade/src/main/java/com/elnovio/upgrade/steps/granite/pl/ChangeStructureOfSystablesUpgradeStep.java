/*
 * Rewrites localized array entries in the systables XML files into flat elements that carry a
 * language attribute. For each Language element, the element two levels up is the array node, for
 * example Name_L10N_ARRAY. That node is replaced by siblings named without the suffix, one per
 * Language, each holding the text of the Value beside it. Any existing element of that name
 * without a language is removed first. Array nodes are collected per parent while the document is
 * walked and are detached only at the end.
 */
package com.elnovio.upgrade.steps.granite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ChangeStructureOfSystablesUpgradeStep extends BaseUpgradeStep {

  private final static String VALUE_TAG = "Value";
  private final static String LANGUAGE_ATTRIBUTE = "language";
  private final static String SUFFIX = "_L10N_ARRAY";

  protected ChangeStructureOfSystablesUpgradeStep(StepMetadata stepMetadata) {
    super(stepMetadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext upgradeContext, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    new UpgradeStepHelper(upgradeContext.getModule(), logger, config)
        .withXmlUpgrader(this::changeStructure)
        .upgrade(PredefinedUpgradeStepFileSet.SYSTABLES);
  }

  private void changeStructure(Document document) {
    // Array nodes stay attached until every Language is handled, because insertBefore uses them as
    // the anchor. They are keyed by parent and then by node name, so an array holding several
    // languages is removed once.
    Map<Element, Map<String, Node>> nodesToRemove = new HashMap<>();
    StreamingXmlUtil.elementsByXPath(document, "//*:Language").forEach((element) -> addAndRemoveNodes(document, nodesToRemove, element));
    remove(nodesToRemove);
  }

  private void addAndRemoveNodes(Document document, Map<Element, Map<String, Node>> nodesToRemove, Element element) {
    // Example: for Name_L10N_ARRAY, then an intermediate element, then a Language with text "fr"
    // and a sibling Value "Nom", an element <Name language="fr">Nom</Name> is inserted before the
    // array under the same parent.
    var toRemove = element.getParentNode().getParentNode();
    var parent = (Element) toRemove.getParentNode();
    nodesToRemove.put(parent, addToRemove(nodesToRemove, toRemove, parent));
    var nodeName = nodeName(toRemove);
    removeNode(parent, nodeName);
    addNode(document, element, toRemove, parent, nodeName);
  }

  private void addNode(Document document, Element element, Node toRemove, Element parent, String nodeName) {
    var newElement = prepareNewElement(document, element, nodeName);
    parent.insertBefore(newElement, toRemove);
  }

  private Element prepareNewElement(Document document, Element element, String nodeName) {
    var language = element.getTextContent();
    var nodeValue = getValue(element);
    return createElement(document, nodeName, language, nodeValue);
  }

  private void remove(Map<Element, Map<String, Node>> nodesToRemove) {
    nodesToRemove.forEach((parent, map) -> map.values().forEach(parent::removeChild));
  }

  @NotNull
  private Map<String, Node> addToRemove(Map<Element, Map<String, Node>> nodesToRemove, Node toRemove, Element parent) {
    // getOrDefault does not store the fresh map; the caller's put does.
    Map<String, Node> nameNodeMap = nodesToRemove.getOrDefault(parent, new HashMap<>());
    nameNodeMap.put(toRemove.getNodeName(), toRemove);
    return nameNodeMap;
  }

  @NotNull
  private String getValue(Element element) {
    return StreamingXmlUtil.elementsByTagName(element.getParentNode(), VALUE_TAG)
        .findAny().map(Node::getTextContent).orElse("");
  }

  /**
   * getAttribute returns "" for an absent attribute, so this drops an unlocalized element of the
   * same name. Elements created here with a non-empty language are kept.
   */
  private void removeNode(Element parent, String tagName) {
    StreamingXmlUtil.elementsByTagName(parent, tagName)
        .filter(e -> "".equals(e.getAttribute(LANGUAGE_ATTRIBUTE))).findAny()
        .ifPresent(parent::removeChild);
  }

  private String nodeName(Node node) {
    return node.getNodeName().replace(SUFFIX, "");
  }

  private Element createElement(Document document, String tagName, String language, String value) {
    Element element = document.createElement(tagName);
    element.setAttribute(LANGUAGE_ATTRIBUTE, language);
    element.setTextContent(value);
    return element;
  }
}
