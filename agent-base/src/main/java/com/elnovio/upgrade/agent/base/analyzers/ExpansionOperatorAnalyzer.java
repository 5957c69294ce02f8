/*
 * Makes implicit property expansion explicit. A field access whose property is an expansion
 * property on a non-namespace root, such as items.Name over a collection, gets a * inserted before
 * its dot, giving items*.Name.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IExpansionPropertyInfo;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IFieldAccessExpression;
import gw.lang.reflect.INamespaceType;

public class ExpansionOperatorAnalyzer extends TraversingGosuUpgradeAnalyzer {
  @Override
  protected boolean isTransformationConditionMet(IParsedElement parsedElement,
                                                 TransformationBuilder processor) {
    // Accesses rooted at a namespace type are never rewritten.
    return parsedElement instanceof IFieldAccessExpression
        && !(((IFieldAccessExpression)parsedElement).getRootType() instanceof INamespaceType)
        && ((IFieldAccessExpression)parsedElement).getPropertyInfo() instanceof IExpansionPropertyInfo;
  }

  @Override
  protected void transform(IParsedElement parsedElement,
                           TransformationBuilder processor,
                           UsesUpgrader usesUpgrader) {
    Span span = GosuSpans.span(((IFieldAccessExpression) parsedElement).getRootExpression());
    String text = processor.getText();
    // The dot is searched for after the root expression with whitespace skipped, so items .Name
    // becomes items *.Name. If the text ends or the next character is not a dot, nothing is
    // inserted.
    int access = GosuParseUtil.skipWhitespaces(text, span.getEnd(), text.length());
    if(access < text.length() && text.charAt(access) == '.') {
      processor.startChange()
          .prepend(new Span(access, access), "*")
          .finish();
    }
  }
}
