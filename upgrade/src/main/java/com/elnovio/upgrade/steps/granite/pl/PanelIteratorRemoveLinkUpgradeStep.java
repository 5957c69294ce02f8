/*
 * Removes every PanelIteratorRemoveLink element from PCF XML files and leaves an upgrade note
 * comment where it was. When the link is its parent's only element child, the parent itself is
 * replaced by the comment, so no empty wrapper element stays behind. Matches come from an XPath
 * query, and each one is swapped out through its parent's replaceChild.
 */
package com.elnovio.upgrade.steps.granite.pl;

import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.elementsByXPath;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PanelIteratorRemoveLinkUpgradeStep extends BaseUpgradeStep {

  /**
   * Text of the comment that takes the removed node's place.
   */
  static final String PANEL_ITERATOR_REMOVE_LINK_MESSAGE = "UPGRADE NOTE: `PanelIteratorRemoveLink` node is removed, please re-configure using either IteratorButton or removeButton for the PanelIterator";

  public PanelIteratorRemoveLinkUpgradeStep(StepMetadata metadata) {
    super(metadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext context,
      @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    new UpgradeStepHelper(context.getModule(), logger, config)
        .withXmlUpgrader(this::removeObsoleteElement)
        .upgrade(PredefinedUpgradeStepFileSet.PCFS);
  }

  private void removeObsoleteElement(Document document) {
    elementsByXPath(document, "//PanelIteratorRemoveLink")
        .forEach(removePanelIteratorLink(document));
  }

  private Consumer<Element> removePanelIteratorLink(Document document) {
    return panelIteratorLink -> {
      // If the link is the parent's only element child, the whole parent is replaced
      Node nodeToBeRemoved = isOnlyElementChild(panelIteratorLink)
          ? panelIteratorLink.getParentNode()
          : panelIteratorLink;
      // The comment is created from the same document so that it can be inserted into that
      // document's tree.
      replaceNode(document.createComment(PANEL_ITERATOR_REMOVE_LINK_MESSAGE), nodeToBeRemoved);
    };
  }

  private boolean isOnlyElementChild(Element selfElement) {
    // Only children of type Element are counted, so whitespace text or comments around the link do
    // not stop the parent from being replaced; a parent holding the link plus two whitespace text
    // nodes counts 1.
    return StreamingXmlUtil.childrenOf(selfElement.getParentNode(), Element.class).count() == 1L;
  }

  private static void replaceNode(Node newNode, Node oldNode) {
    // replaceChild puts the new node at the old node's position, so the comment keeps the same
    // place among its siblings.
    oldNode.getParentNode().replaceChild(newNode, oldNode);
  }
}
