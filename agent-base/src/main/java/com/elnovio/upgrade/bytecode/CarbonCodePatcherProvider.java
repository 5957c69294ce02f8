package com.elnovio.upgrade.bytecode;

import com.elnovio.upgrade.common.reflect.Reflection;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides bytecode patchers for Carbon release classes, keyed by the name of the class to patch.
 */
public class CarbonCodePatcherProvider implements ClassesPatcherProvider {

  @Override
  public Map<String, ClassPatcher> getPatchers() {

    // Keys are fully qualified names of classes to patch. One entry per class, so several steps
    // for one class must go through BytecodeUtils.chain.
    Map<String, ClassPatcher> result = new HashMap<String, ClassPatcher>();


    // <editor-fold desc="Debug info handling">
    result.put("gw.internal.gosu.parser.GosuClass",
        BytecodeUtils.replaceMethodWithStub("maybeClearDebugInfo"));

    // </editor-fold>

    // <editor-fold desc="Program and parse tree reattachment">
    result.put("com.elnovio.pl.web.config.AnonymousMethod",
        BytecodeUtils.chain(
            // prohibit tree cleanup
            BytecodeUtils.removeCalls("gw.lang.parser.IExpression", "clearParseTreeInformation"),
            // make getDisplayKeyExpression return null
            BytecodeUtils.makeReturnNull("getDisplayKeyExpression"),
            // field for program body
            BytecodeUtils.injectField("methodBodyCopy", "java.lang.String"),
            BytecodeUtils.injectField("statementFlagCopy", "java.lang.Boolean"),
            BytecodeUtils.addBeforeMethodCallback("compile", "com.elnovio.upgrade.bytecode.CarbonCodePatcherProvider.initMethodBodyCopy")
        ));
    // </editor-fold>

    // <editor-fold desc="Template generator program reattachment">
    result.put("gw.internal.gosu.template.TemplateGenerator",
        BytecodeUtils.chain(
            // field for program body
            BytecodeUtils.injectField("methodBodyCopy", "java.lang.String"),
            // prohibit program tree cleanup
            BytecodeUtils.removeCalls("gw.internal.gosu.parser.expressions.Program", "clearParseTreeInformation"),
            // add callback in place of the previous method call (will be executed after it on the same place)
            BytecodeUtils.addAfterMethodCallCallback("gw.internal.gosu.template.TemplateGenerator", "transformTemplate", getClass().getName() + ".initTemplateGeneratorFields")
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
            // field for parsed expression object
            BytecodeUtils.injectField("parsedExpressionCopy", "gw.lang.parser.IExpression"),
            BytecodeUtils.addAfterMethodCallCallback("com.elnovio.pl.system.gosu.GosuExpressionParserImpl", "getExpressionFromProgram", getClass().getName() + ".initDisplayNameFields")
        ));
    // </editor-fold>

    // <editor-fold desc="Editor-mode GosuParser">
    result.put("gw.internal.gosu.parser.GosuParser",
        BytecodeUtils.chain(
            // make the parser behave as an editor parser
            BytecodeUtils.makeReturn("isEditorParser", true),
            BytecodeUtils.replaceBooleanFieldWithConstant("_bWarnOnCaseIssue", true)
        ));
    // </editor-fold>
    // <editor-fold desc="Document modification date is not set">
    result.put("com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor",
        BytecodeUtils.replaceMethodWithStub("setDatemodified"));
    // </editor-fold>

    return result;
  }


  // <editor-fold desc="Trapped methods">

  public static void initDisplayNameFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", args[0]);
    // parsedExpressionCopy
    Reflection.writeFieldToSelf(self, "parsedExpressionCopy", result);
  }

  /**
   * Stores transformTemplate's return value in the injected field. The field name must match the
   * injectField call above.
   */
  public static void initTemplateGeneratorFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", result);
  }

  /**
   * Runs before compile, so it copies _preCompileData's body and _statement as they are at that
   * moment. Callback strings name these static methods, so renaming them means updating those
   * strings.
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
