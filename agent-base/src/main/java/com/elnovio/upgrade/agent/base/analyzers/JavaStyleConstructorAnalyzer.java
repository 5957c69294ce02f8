/*
 * Turns Java-style constructors, meaning functions named after their containing type, into Gosu
 * "construct" declarations. isTransformationConditionMet compares the function name with the
 * simple name of the containing type. transform isolates the declaration text between the
 * modifiers and the rest of the declaration. It deletes the "function" keyword with its trailing
 * whitespace and renames the function to "construct". Both edits go into one change, so "public
 * function Money()" becomes "public construct()".
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.agent.gosu.GosuUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.GosuParseUtil;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.statements.IFunctionStatement;

/**
 * Transform Java-style constructor declarations into idiomatic Gosu constructor declarations:<br>
 * {@code function Money() {...}} -> {@code construct() {...}}<br>
 * {@code public function Money() {...}} -> {@code public construct() {...}}
 */
public class JavaStyleConstructorAnalyzer extends TraversingGosuUpgradeAnalyzer {

   @Override
   protected boolean isTransformationConditionMet(IParsedElement parsedElement, TransformationBuilder builder) {

      if (!(parsedElement instanceof IFunctionStatement)) {
         return false;
      }

      IFunctionStatement functionStatement = (IFunctionStatement) parsedElement;

      // A null containing type name, for example in a script with no enclosing type, means the
      // function is not treated as a constructor.
      String typeName = functionStatement.getDynamicFunctionSymbol().getScriptPart().getContainingTypeName();

      return typeName != null && getSimpleName(typeName).equals(functionStatement.getFunctionName());
   }

   /**
    * Takes the text after the last '.'. When there is no dot, lastIndexOf returns -1 and the whole
    * name is kept, so "a.b.Money" and "Money" both give "Money".
    */
   private String getSimpleName(String typeName) {
      int pos = typeName.lastIndexOf('.');

      return typeName.substring(pos + 1);
   }

   @Override
   protected void transform(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader) {
      Span modifiers = ReleaseTraits.Instance.get().getModifierListSpan(parsedElement);
      Span declaration = GosuUtil.getDeclarationSpan((IFunctionStatement) parsedElement);

      // Only the text after the modifiers is searched, so the modifiers themselves are never
      // edited.
      Span keywords = GosuSpans.rightOf(modifiers, declaration);

      // This is a plain substring test. When the declaration already lacks "function", nothing is
      // changed.
      if (keywords.substringOf(builder.getText()).contains("function")) {
         Span functionKeywordSpan = GosuSpans.firstEntry(builder.getText(), keywords, "function");
         // Deletion runs up to the first non-whitespace character after the keyword, but never
         // past the keyword region, so no stray space is left before the name.
         int to = GosuParseUtil.skipWhitespaces(builder.getText(), functionKeywordSpan.getEnd(), keywords.getEnd());

         // Know this is a constructor. Need to remove the "function" keyword
         Span ctorNameSpan = GosuSpans.firstEntry(builder.getText(), GosuSpans.span(parsedElement),
               ((IFunctionStatement) parsedElement).getFunctionName());

         builder
            .startChange()
            .transform(new Span(functionKeywordSpan.getStart(), to), "")
            .transform(ctorNameSpan, "construct")
            .finish();
      }
   }

}
