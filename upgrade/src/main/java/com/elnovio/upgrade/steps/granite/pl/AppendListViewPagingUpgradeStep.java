/*
 * Rewrites PCF XML files so that TitleBar elements lose their appendListViewPaging attribute. For
 * each TitleBar that has the attribute with a true value, the setting moves to
 * appendPageInfo="true" on the first RowIterator of the nearest following ListViewPanel sibling.
 * If no such iterator is found, an upgrade note comment is inserted just before the TitleBar
 * instead. The attribute is removed from every matched TitleBar, whatever its value.
 */
package com.elnovio.upgrade.steps.granite.pl;

import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.elementsByTagName;
import static com.elnovio.upgrade.steps.util.StreamingXmlUtil.elementsByXPath;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import java.util.Optional;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppendListViewPagingUpgradeStep extends BaseUpgradeStep {

  /**
   * Text of the comment left in the XML when a true flag has no RowIterator to move to.
   */
  static final String APPEND_PAGING_MESSAGE =
      "UPGRADE NOTE: `appendListViewPaging` is removed from TitleBar, please add `appendPageInfo` to the corresponding ListView RowIterator";
  static final String APPEND_LISTVIEW_PAGING = "appendListViewPaging";

  public AppendListViewPagingUpgradeStep(StepMetadata metadata) {
    super(metadata);
  }

  @Override
  public void execute(
      @NotNull UpgradeContext context,
      @NotNull UpgradeStepLogger logger,
      @NotNull UpgradeStepsConfig config) {
    new UpgradeStepHelper(context.getModule(), logger, config)
        .withXmlUpgrader(this::updateProperties)
        .upgrade(PredefinedUpgradeStepFileSet.PCFS);
  }

  private void updateProperties(Document document) {
    elementsByXPath(document, "//TitleBar[@appendListViewPaging]")
        .forEach(updateAppendListViewPaging(document));
  }

  private Consumer<Element> updateAppendListViewPaging(Document document) {
    return titleBarNode -> {
      var appendListViewPaging = titleBarNode.getAttribute(APPEND_LISTVIEW_PAGING);
      // Boolean.parseBoolean accepts only "true" in any letter case, so values such as "false",
      // "yes" or "" skip the transfer but still lose the attribute below.
      if (Boolean.parseBoolean(appendListViewPaging)) {
        Optional<Element> iterator = findClosestRowIterator(titleBarNode);
        if (iterator.isPresent()) {
          iterator.get().setAttribute("appendPageInfo", "true");
        } else {
          // The comment goes into the TitleBar's parent at the TitleBar's own position, so it sits
          // right above the element it refers to.
          titleBarNode
              .getParentNode()
              .insertBefore(
                  document.createComment(APPEND_PAGING_MESSAGE),
                  titleBarNode);
        }
      }
      titleBarNode.removeAttribute(APPEND_LISTVIEW_PAGING);
    };
  }

  // Looks for the first following ListViewPanel sibling and returns its first RowIterator
  private Optional<Element> findClosestRowIterator(Node titleBarNode) {
    // Only siblings after the TitleBar are scanned, and text or comment nodes between them are
    // stepped over; a ListViewPanel placed before the TitleBar is never considered.
    var currentNode = titleBarNode.getNextSibling();
    while (currentNode != null) {
      if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
        if ("ListViewPanel".equals(currentNode.getNodeName())) {
          // The search stops at the first ListViewPanel even if it holds no RowIterator, so the
          // result is empty rather than a look at later panels.
          return elementsByTagName(currentNode, "RowIterator").findFirst();
        }
      }
      currentNode = currentNode.getNextSibling();
    }
    return Optional.empty();
  }
}
