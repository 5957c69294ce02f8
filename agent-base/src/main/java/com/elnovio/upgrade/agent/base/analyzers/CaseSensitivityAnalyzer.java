/*
 * Fixes names whose case differs from the declared name, working from the parser's case-mismatch
 * warnings on the element. For each warning it builds a span over just the wrongly cased name and
 * rewrites it when the text there matches the correct name ignoring case. When no such span can be
 * built, it suppresses the whole expression with a note. Warnings whose source sits in a template
 * string literal are gathered and suppressed after the loop. Finally, for a class file, a class
 * declaration whose text differs from the class's relative name only in case is rewritten to that
 * name.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuTemplateUpgradeUtil;
import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.Suppression;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParseIssue;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.expressions.IIdentifierExpression;
import gw.lang.parser.expressions.IMemberAccessExpression;
import gw.lang.parser.expressions.IMethodCallExpression;
import gw.lang.parser.expressions.ITypeLiteralExpression;
import gw.lang.parser.resources.Res;
import gw.lang.parser.statements.IClassDeclaration;
import gw.lang.parser.statements.IClassFileStatement;
import gw.lang.parser.statements.IClassStatement;

import java.util.HashSet;
import java.util.Set;

public class CaseSensitivityAnalyzer implements GosuUpgradeAnalyzer {

    public void upgrade(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
        // A set, so a literal reported by several warnings gets a single suppression.
        Set<IParsedElement> problematicLiterals = new HashSet<IParsedElement>();

        if (parsedElement == null) {
            return;
        }

        for (IParseIssue warning : parsedElement.getParseWarnings()) {
            String key = warning.getMessageKey().getKey();
            if (key.equals(Res.MSG_VAR_CASE_MISMATCH.getKey())
                    || key.equals(Res.MSG_FUNCTION_CASE_MISMATCH.getKey())
                    || key.equals(Res.MSG_TYPE_CASE_MISMATCH.getKey())
                    || key.equals(Res.MSG_PROPERTY_CASE_MISMATCH.getKey())
                    ) {

                // The second message argument carries the name in its correct case, and its length
                // sizes the spans built below.
                String correctName = (String) warning.getMessageArgs()[1];

                IParsedElement pe = warning.getSource();

                // Non-null when the warning's source lies in a template string literal. Such
                // literals are not edited here but collected for suppression.
                IParsedElement problematicLiteral = GosuTemplateUpgradeUtil.getProblematicTemplateStringLiteral(pe, builder);

                if (problematicLiteral == null) {

                    Span nameSpan = null;
                    if (pe instanceof IMemberAccessExpression) {
                        IMemberAccessExpression accessExpression = (IMemberAccessExpression) pe;
                        int start = accessExpression.getStartOffset();
                        // The span runs correctName.length() characters from the expression's
                        // start offset. The check below confirms that the text there really is the
                        // name before anything is rewritten.
                        nameSpan = new Span(start, start + correctName.length());
                    } else if (pe instanceof IIdentifierExpression || pe instanceof ITypeLiteralExpression) {
                        nameSpan = GosuSpans.span(pe);
                    } else if (pe instanceof IMethodCallExpression) {
                        IMethodCallExpression call = (IMethodCallExpression) pe;
                        int start = call.getLocation().getOffset();
                        int end = start + correctName.length();
                        // cover only the method call name, not the whole sub-expression
                        nameSpan = new Span(start, end);
                    }

                    // A null span (other element kinds) or text that differs from the correct name
                    // by more than case falls through to suppression, so unrelated text is never
                    // overwritten.
                    if (nameSpan != null && nameSpan.substringOf(builder.getText()).equalsIgnoreCase(correctName)) {
                        builder.startChange()
                                .transform(nameSpan, correctName)
                                .finish();
                    } else {
                        if (pe != null) {
                            builder.startChange()
                                    .suppress(new Suppression(GosuSpans.span(pe),
                                                    "Part of this expression is in the wrong case, but it can't be upgraded automatically."))
                                    .finish();
                        }
                    }
                } else {
                    // No edit is made inside the literal. It is only recorded, and a repeated
                    // literal collapses into one set entry.
                    problematicLiterals.add(problematicLiteral);
                }
            }
        }


        for (IParsedElement problematicLiteral : problematicLiterals) {
            GosuTemplateUpgradeUtil.suppressProblematicTemplateStringLiteral(problematicLiteral, builder);
        }

        if (parsedElement instanceof IClassFileStatement) {
            IClassStatement classStatement = ((IClassFileStatement) parsedElement).getClassStatement();
            if (classStatement != null) {
                IClassDeclaration decl = classStatement.getClassDeclaration();
                if (decl != null) {
                    Span span = GosuSpans.span(decl);
                    String currentText = span.substringOf(builder.getText());
                    String relativeName = decl.getGSClass().getRelativeName();
                    // Rewrites only a case-only difference. An already correct name, or a name
                    // spelt differently, is left alone.
                    if (currentText.equalsIgnoreCase(relativeName) && !currentText.equals(relativeName)) {
                        builder.startChange()
                                .transform(span, relativeName)
                                .finish();
                    }
                }
            }
        }
    }
}
