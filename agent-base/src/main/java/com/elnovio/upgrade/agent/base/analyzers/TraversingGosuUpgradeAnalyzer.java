package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuTemplateUpgradeUtil;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.text.Transformations;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Traverses Gosu expressions (via parsedElement.getLocation().getChildren()) and calls
 * the "transformations" when the element meets the transformation pre-condition.
 * <p/>
 * Upgrade analyzers should try using this class as a lot of functionality is already provided by this class.
 */
public abstract class TraversingGosuUpgradeAnalyzer implements GosuUpgradeAnalyzer {

  @Override
  public void upgrade(final IParsedElement parsedElement, final TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
    traverse(parsedElement, builder, usesUpgrader);
  }

  /**
   * Depth-first and pre-order: a transformed element is changed before any of its children are
   * visited.
   */
  public void traverse(final IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
    if (parsedElement == null) {
      return;
    }
    // The suppressing builder is passed down the recursion, so it covers this element and all its
    // descendants.
    if (GosuTemplateUpgradeUtil.isProblematicTemplateStringLiteral(parsedElement, builder)) {
      builder = Transformations.suppressingBuilder(builder, new Suppression(GosuSpans.span(parsedElement), "Some required upgrades cannot be performed within this template string literal."));
    }
    if (isTransformationConditionMet(parsedElement, builder)) {
      transform(parsedElement, builder, usesUpgrader);
      // Only traverse the children selected by getChildrenToTraverse for transformed elements
      for (IParsedElement child : getChildrenToTraverse(parsedElement)) {
        traverse(child, builder, usesUpgrader);
      }
    } else {
      for (IParsedElement child : getAllChildren(parsedElement)) {
        traverse(child, builder, usesUpgrader);
      }
    }
  }

  /**
   * Children come from the parse tree location. An element without a location has no children, so
   * traversal stops there.
   */
  private List<IParsedElement> getAllChildren(IParsedElement parsedElement) {
    List<IParsedElement> children = new ArrayList<IParsedElement>();
    if (parsedElement.getLocation() != null) {
      for (IParseTree child : parsedElement.getLocation().getChildren()) {
        children.add(child.getParsedElement());
      }
    }
    return children;
  }

  /**
   * Default behavior is to traverse all children. Override to implement smarter or other behaviors.
   * @param parsedElement  the element being traversed.
   * @return  the list of elements which should now be traversed.
   */
  protected Iterable<? extends IParsedElement> getChildrenToTraverse(final IParsedElement parsedElement) {
    // Only consulted for elements that were transformed. Untransformed elements always visit all
    // their children.
    return getAllChildren(parsedElement);
  }

  /**
   * Used to check if the upgrade analyze wants to act on an element or not.
   * Will only be called with parsedElements that are not null.
   *
   *
   * @param parsedElement the element
   * @param builder the transformation builder
   * @return true if the parsed element should be transformed, false otherwise.
   */
  protected abstract boolean isTransformationConditionMet(final IParsedElement parsedElement, TransformationBuilder builder);

  /**
   * If decided to transform, this method will get called. Only gets called with elements that meet the 'transformation condition'.
   * @param parsedElement the parsedElement that should be transformed.
   * @param builder the transformation builder
   * @param usesUpgrader the uses upgrader used to render types
   */
  protected abstract void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader);



}
