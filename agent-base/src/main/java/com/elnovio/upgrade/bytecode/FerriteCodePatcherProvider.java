/*
 * Builds the table of bytecode patches an upgrade agent applies, keyed by the fully qualified name
 * of each class to rewrite, and holds the static callbacks those patches call back into. The
 * injected fields and the callbacks are linked only by strings. A field name passed to injectField
 * must equal the name a callback later writes, and each callback is referenced as this class's
 * name plus the method name. Renaming either side without the other leaves the patched code
 * pointing at nothing. Before-callbacks here take (self, args), and after-callbacks take (self,
 * args, result).
 */
package com.elnovio.upgrade.bytecode;

import static com.elnovio.upgrade.bytecode.BytecodeUtils.addAfterMethodCallCallback;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.addBeforeMethodCallback;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.chain;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.injectField;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.makeReturn;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.removeCalls;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.replaceBooleanFieldWithConstant;
import static com.elnovio.upgrade.bytecode.BytecodeUtils.replaceNewInstance;
import static com.elnovio.upgrade.common.reflect.Reflection.readField;
import static com.elnovio.upgrade.common.reflect.Reflection.writeField;
import static com.elnovio.upgrade.common.reflect.Reflection.writeFieldToSelf;

import java.util.HashMap;
import java.util.Map;

public class FerriteCodePatcherProvider implements ClassesPatcherProvider {
  @Override
  public Map<String, ClassPatcher> getPatchers() {
    // One entry per target class, so several changes to the same class must be combined with
    // chain; a second put for the same key would replace the first patcher.
    Map<String, ClassPatcher> result = new HashMap<String, ClassPatcher>();

    // The injected fields methodBodyCopy and statementFlagCopy are the ones initMethodBodyCopy
    // fills when compile is entered.
    result.put(
        "com.elnovio.pl.web.config.AnonymousMethod",
        chain(
            removeCalls(
                "com.elnovio.pl.system.expression.IExecutableFragment",
                "clearParseTreeInformation"

            ),
            injectField("methodBodyCopy", "java.lang.String"),
            injectField("statementFlagCopy", "java.lang.Boolean"),
            addBeforeMethodCallback(
                "compile",
                FerriteCodePatcherProvider.class.getName()
                    + ".initMethodBodyCopy"
            )));

    // Swaps which class WorkflowResourceController instantiates: the agent's WorkflowNodeConverter
    // is used in place of the parser2 converter.
    result.put(
        "com.elnovio.pl.system.workflow.resource.WorkflowResourceController",
        replaceNewInstance(
            "gw.xml.parser2.NewNodeToOldNodeConverter",
            "com.elnovio.upgrade.agent.base.hosts.WorkflowNodeConverter"));

    // The injected methodBodyCopy field is filled by initDisplayNameFields after
    // parseExpressionOrProgram returns.
    result.put(
        "com.elnovio.pl.system.entity.displayName.DisplayName",
        chain(
            injectField("methodBodyCopy", "java.lang.String"),
            addAfterMethodCallCallback(
                "gw.lang.parser.IGosuProgramParser",
                "parseExpressionOrProgram",
                getClass().getName()
                    + ".initDisplayNameFields")));

    result.put(
        "gw.internal.gosu.parser.GosuParser",
        chain(
            makeReturn("isEditorParser", true),
            replaceBooleanFieldWithConstant("_bWarnOnCaseIssue", true),
            addAfterMethodCallCallback(
                "gw.internal.gosu.parser.GosuParser",
                "possiblyWrapWithImplicitCoercion",
                getClass().getName() + ".interceptImplicitCast",
                "parseNameOrMethodCall",
                "parseIndirectMemberAccess")));

    // Receives the flag that interceptImplicitCast sets.
    result.put(
        "gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression",
        injectField("inferredExpression", "java.lang.Boolean"));

    result.put(
        "gw.internal.gosu.template.TemplateGenerator",
        chain(
            injectField("methodBodyCopy", "java.lang.String"),
            removeCalls("gw.internal.gosu.parser.expressions.Program",
                "clearParseTreeInformation"),
            addAfterMethodCallCallback(
                "gw.internal.gosu.template.TemplateGenerator",
                "transformTemplate",
                getClass().getName() + ".initTemplateGeneratorFields")));

    // Receives the expression that keepEvalExpression copies, so its declared type must accept
    // args[0] of that callback.
    result.put(
        "gw.internal.gosu.parser.expressions.EvalExpression",
        injectField("parsedExpressionCopy", "gw.lang.parser.IExpression"));
    
    result.put(
        "gw.internal.gosu.parser.QueryExpressionParser",
        addAfterMethodCallCallback( 
            "gw.internal.gosu.parser.GosuParser",
            "findAndWrapLocation",
            getClass().getName() + ".keepEvalExpression",
            "wrapInEvalExpression" ));

    return result;
  }
  
  public static void keepEvalExpression(Object self, Object[] args, Object
          result) {
  // the eval expression arrives as a parameter rather than as the return
  // value, so the parsed expression is copied onto it here
      Object eval = args[1];
      if (eval != null) {
          // The exact class-name comparison avoids referencing the class here, but it also means a
          // subclass of EvalExpression is not matched.
          if (eval.getClass().getName().equals("gw.internal.gosu.parser.expressions.EvalExpression")) {
            // keep parsed expression
            writeField(eval.getClass(), eval, "parsedExpressionCopy", args[0]);  
          }
      }
  }
  /**
   * Copies the first argument passed to parseExpressionOrProgram onto the DisplayName instance.
   */
  public static void initDisplayNameFields(Object self, Object[] args,
                                           Object result) {
    writeField(
        self.getClass(),
        self,
        "methodBodyCopy",
        args[0]);
  }

  /**
   * Unlike the DisplayName callback, this stores the return value of transformTemplate, not an
   * argument.
   */
  public static void initTemplateGeneratorFields(Object self, Object[] args, Object result) {
    writeField(
            self.getClass(),
            self,
            "methodBodyCopy",
            result);
  }

  public static void interceptImplicitCast(
      Object self, Object[] args, Object result) {
    // The reference comparison marks only a newly created wrapper; if
    // possiblyWrapWithImplicitCoercion hands back its own input, args[0] == result and nothing is
    // written.
    if (args[0] != result
        && result.getClass().getName().equals(
            "gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression")) {
      // The true value is autoboxed to Boolean, matching the java.lang.Boolean type injected for
      // this field.
      writeField(result.getClass(), result, "inferredExpression", true);
    }
  }

  /**
   * Runs before compile, so it captures body and _statement from _preCompileData as they stand on
   * entry. The InjectedFeatures constants hold the same strings as the fields injected into
   * AnonymousMethod.
   */
  public static void initMethodBodyCopy(Object self, Object[] args) {
    Object preCompileData =
        readField(self, "_preCompileData");
    Object methodBody = readField(preCompileData, "body");

    writeFieldToSelf(self, InjectedFeatures.METHOD_BODY_COPY, methodBody);

    Object statement = readField(preCompileData, "_statement");
    writeFieldToSelf(self, InjectedFeatures.STATEMENT_FLAG_COPY, statement);
  }
}
