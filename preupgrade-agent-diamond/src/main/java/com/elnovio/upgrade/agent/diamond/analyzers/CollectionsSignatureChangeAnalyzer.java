/*
 * Inserts an explicit type name into new expressions whose type literal has zero length. The name
 * comes from the expression's inferred type and is placed at the empty literal's offset.
 */
package com.elnovio.upgrade.agent.diamond.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.CollectionsSignatureChangeAnalyzerBase;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;
import gw.lang.parser.expressions.INewExpression;

public class CollectionsSignatureChangeAnalyzer
    extends CollectionsSignatureChangeAnalyzerBase {

  @Override
  protected void upgradeTypelessNewExpression(TransformationBuilder builder, IExpression expr, UsesUpgrader usesUpgrader) {
    String typeName = usesUpgrader.renderType(expr.getType().getName());
    // The empty type literal's offset marks where the type name belongs.
    int start = (int)((INewExpression)expr).getTypeLiteral().getLocation().getOffset();
    // Adds a separating space when the preceding character is not whitespace. Without it, "Foo"
    // inserted right after "new" would produce "newFoo".
    if (start > 0 && !Character.isWhitespace(builder.getText().charAt(start-1))) {
      typeName = " " + typeName;
    }
    // A zero-width span at start turns the change into a pure insertion.
    builder.startChange().append(new Span(start, start), typeName).finish();
  }

  @Override
  protected boolean isTypelessNewExpression(IExpression arg) {
    // Typeless means a type literal exists but covers no source text.
    return arg instanceof INewExpression &&
           ((INewExpression)arg).getTypeLiteral() != null &&
           ((INewExpression)arg).getTypeLiteral().getLocation().getLength() <= 0;
  }
}
