package com.elnovio.upgrade.bytecode;

import com.elnovio.upgrade.common.reflect.Reflection;

import java.util.HashMap;
import java.util.Map;

public class EmeraldCodePatcherProvider implements ClassesPatcherProvider {

  /**
   * Runtime class name used to build the callback strings below.
   */
  private String getClassName() {
    return getClass().getName();
  }

  @Override
  public Map<String, ClassPatcher> getPatchers() {

    Map<String, ClassPatcher> result = new HashMap<String, ClassPatcher>();

    // <editor-fold desc="Program and parse tree reattachment">
    result.put("com.elnovio.pl.web.config.AnonymousMethod",
        BytecodeUtils.chain(
            // prohibit tree cleanup
            BytecodeUtils.removeCalls("com.elnovio.pl.system.expression.IExecutableFragment", "clearParseTreeInformation"),
            // field for program body
            BytecodeUtils.injectField("methodBodyCopy", "java.lang.String"),
            BytecodeUtils.injectField("statementFlagCopy", "java.lang.Boolean"),
            // save program body before compile runs
            BytecodeUtils.addBeforeMethodCallback("compile", "com.elnovio.upgrade.bytecode.EmeraldCodePatcherProvider.initMethodBodyCopy")
        ));

    // </editor-fold>

    // <editor-fold desc="Resource fetching for Workflows">
    result.put("com.elnovio.pl.system.workflow.resource.WorkflowResourceController",
        BytecodeUtils.replaceNewInstance("gw.xml.parser2.NewNodeToOldNodeConverter", "com.elnovio.upgrade.agent.base.hosts.WorkflowNodeConverter"));
    // </editor-fold>

    // <editor-fold desc="Populate part of data for Display Name settings">
    result.put("com.elnovio.pl.system.entity.displayName.DisplayName",
        BytecodeUtils.chain(
            // field for program body
            BytecodeUtils.injectField("methodBodyCopy", "java.lang.String"),
            BytecodeUtils.addAfterMethodCallCallback("gw.lang.parser.IGosuProgramParser", "parseExpressionOrProgram", getClassName() + ".initDisplayNameFields")
        ));
    // </editor-fold>

    // <editor-fold desc="ImplicitCoercion tracking">
    result.put("gw.internal.gosu.parser.GosuParser",
        BytecodeUtils.chain(
            // make the parser behave as an editor parser
            BytecodeUtils.makeReturn("isEditorParser", true),
            BytecodeUtils.replaceBooleanFieldWithConstant("_bWarnOnCaseIssue", true),
            // implicit type tracking
            BytecodeUtils.addAfterMethodCallCallback("gw.internal.gosu.parser.GosuParser",
                "possiblyWrapWithImplicitCoercion", getClassName() + ".interceptImplicitCast", "parseNameOrMethodCall", "parseIndirectMemberAccess")
        ));

    // Target of the flag written by interceptImplicitCast; removing it breaks that write.
    result.put("gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression",
        BytecodeUtils.injectField("inferredExpression", "java.lang.Boolean"));
    // </editor-fold>

    // <editor-fold desc="Template generator program reattachment">
    result.put("gw.internal.gosu.template.TemplateGenerator",
        BytecodeUtils.chain(
            // field for program body
            BytecodeUtils.injectField("methodBodyCopy", "java.lang.String"),
            // prohibit program tree cleanup
            BytecodeUtils.removeCalls("gw.internal.gosu.parser.expressions.Program", "clearParseTreeInformation"),
            // keep lists from being cleared in transformTemplate
            BytecodeUtils.removeCalls("java.util.List", "clear", "transformTemplate"),
            // add callback in place of the previous method call (will be executed after it on the same place)
            BytecodeUtils.addAfterMethodCallCallback("gw.internal.gosu.template.TemplateGenerator", "transformTemplate",getClassName() + ".initTemplateGeneratorFields")
        ));
    // </editor-fold>

    // <editor-fold desc="Document modification date is not set">
    result.put("com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor",
        BytecodeUtils.replaceMethodWithStub("setDatemodified"));
    // </editor-fold>

    // <editor-fold desc="Fixed medium time format">
    result.put("com.elnovio.commons.metadata.i18n.config.GWTimeFormat",
        BytecodeUtils.replaceStringFieldWithConstant("_medium", "\"hh:mm a\""));
    // </editor-fold>

    // <editor-fold desc="Keep the expression wrapped into an Eval expression">
    result.put("gw.internal.gosu.parser.expressions.EvalExpression",
        BytecodeUtils.injectField("parsedExpressionCopy", "gw.lang.parser.IExpression"));

    // The trailing name limits the callback to findAndWrapLocation calls inside
    // wrapInEvalExpression.
    result.put("gw.internal.gosu.parser.QueryExpressionParser",
        BytecodeUtils.addAfterMethodCallCallback("gw.internal.gosu.parser.GosuParser",
            "findAndWrapLocation", getClass().getName() + ".keepEvalExpression", "wrapInEvalExpression"));
    // </editor-fold>

    // <editor-fold desc="Disable display key parsing">
    result.put("com.elnovio.pl.system.expression.ExecutableFragmentParser",
        BytecodeUtils.makeReturnNull("maybeParseDisplayKey"));
    // </editor-fold>

    return result;
  }


  // <editor-fold desc="Trapped methods">

  public static void keepEvalExpression(Object self, Object[] args, Object result) {
    // args[1] is findAndWrapLocation's second argument; only an EvalExpression receives args[0] in
    // its injected field.
    Object eval = args[1];
    if (eval != null && eval.getClass().getName().equals("gw.internal.gosu.parser.expressions.EvalExpression")) {
      Reflection.writeFieldToSelf(eval, "parsedExpressionCopy", args[0]);
    }
  }

  /**
   * DisplayName gets only methodBodyCopy injected here, so parsedExpressionCopy must not be
   * written.
   */
  public static void initDisplayNameFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", args[0]);
  }

  /**
   * Stores transformTemplate's return value. The List.clear calls removed above keep its lists
   * intact.
   */
  public static void initTemplateGeneratorFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", result);
  }

  /**
   * Returning the argument itself means no coercion wrapper was created.
   */
  public static void interceptImplicitCast(Object self, Object[] args, Object result) {
    if (args[0] == result) {
      return;
    }
    // Only ImplicitTypeAsExpression carries the injected inferredExpression field.
    if (result.getClass().getName().equals("gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression")) {
      Reflection.writeFieldToSelf(result, "inferredExpression", true);
    }
  }

  /**
   * Runs before compile and copies _preCompileData's body and _statement into the fields injected
   * for AnonymousMethod.
   */
  public static void initMethodBodyCopy(Object self, Object[] args) {
    Object preCompileData = Reflection.readField(self, "_preCompileData");
    Object methodBody = Reflection.readField(preCompileData, "body");
    Reflection.writeFieldToSelf(self, "methodBodyCopy", methodBody);
    Object statement = Reflection.readField(preCompileData, "_statement");
    Reflection.writeFieldToSelf(self, "statementFlagCopy", statement);
  }

  // </editor-fold>

}
