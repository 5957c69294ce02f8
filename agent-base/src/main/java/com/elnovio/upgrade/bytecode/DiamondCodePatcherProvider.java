/*
 * Builds the set of bytecode patchers for one platform release, keyed by the fully qualified name
 * of the class each one rewrites. Most entries inject extra fields, strip calls to parse-tree
 * cleanup, force return values or attach callbacks. Callbacks are named as strings that point at
 * the static methods in this class. Those methods run inside the patched classes and use
 * Reflection to copy intermediate parser and compiler values into the injected fields. The field
 * names passed to injectField must therefore match the names the callbacks write, and a rename has
 * to be made in both places.
 */
package com.elnovio.upgrade.bytecode;

import com.elnovio.upgrade.common.reflect.Reflection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DiamondCodePatcherProvider implements ClassesPatcherProvider {

  /**
   * Each call returns a new map. Every key is a distinct class name, so a class that needs several
   * transformations gets them combined with BytecodeUtils.chain, because a second put for the same
   * key would replace the first patcher.
   */
  @Override
  public Map<String, ClassPatcher> getPatchers() {

    // The callback for AnonymousMethod below is named with a hard-coded fully qualified class
    // name, while the others use getClass().getName(). Moving or renaming this class means
    // updating that string by hand.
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
            BytecodeUtils.addBeforeMethodCallback("compile", "com.elnovio.upgrade.bytecode.DiamondCodePatcherProvider.initMethodBodyCopy")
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
            BytecodeUtils.injectField("parsedExpressionCopy", "gw.lang.parser.IParseResult"),
            BytecodeUtils.addAfterMethodCallCallback("gw.lang.parser.IGosuProgramParser", "parseExpressionOrProgram", getClass().getName() + ".initDisplayNameFields")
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
                "possiblyWrapWithImplicitCoercion", getClass().getName() + ".interceptImplicitCast", "parseNameOrMethodCall", "parseIndirectMemberAccess")
        ));

    // Adds the Boolean field that interceptImplicitCast sets. Without this entry, the write in
    // that callback would find no such field on the expression object.
    result.put("gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression",
        BytecodeUtils.injectField("inferredExpression", "java.lang.Boolean"));
    // </editor-fold>

    // <editor-fold desc="Disabling AST optimization">
    result.put("gw.lang.parser.ParserOptions",
        BytecodeUtils.makeReturn("isShouldOptimize", false));
    // </editor-fold>

    // <editor-fold desc="Document modification date is not set">
    result.put("com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor",
        BytecodeUtils.replaceMethodWithStub("setDatemodified"));
    // </editor-fold>

    // <editor-fold desc="Keep the expression wrapped into an Eval expression">
    result.put("gw.internal.gosu.parser.expressions.EvalExpression",
        BytecodeUtils.injectField("parsedExpressionCopy", "gw.lang.parser.IExpression"));

    // This entry is keyed by QueryExpressionParser, but its callback follows calls to
    // GosuParser.findAndWrapLocation. keepEvalExpression receives those call arguments.
    result.put("gw.internal.gosu.parser.QueryExpressionParser",
        BytecodeUtils.addAfterMethodCallCallback("gw.internal.gosu.parser.GosuParser",
            "findAndWrapLocation", getClass().getName() + ".keepEvalExpression", "wrapInEvalExpression"));
    // </editor-fold>

    // <editor-fold desc="Target module for the config environment resource locator">
    result.put("com.elnovio.modules.path.ConfigEnvironmentResourceLocator",
        BytecodeUtils.makeReturn("getTarget", getClass().getName() + ".getTargetModule()"));
    // </editor-fold>

    return result;
  }


  // <editor-fold desc="Trapped methods">

  public static void keepEvalExpression(Object self, Object[] args, Object result) {
    // args[1] is the possible EvalExpression and args[0] is the expression to keep on it.
    Object eval = args[1];
    // The exact class-name comparison matches only EvalExpression itself, not subclasses. Null or
    // other objects are ignored.
    if (eval != null && eval.getClass().getName().equals("gw.internal.gosu.parser.expressions.EvalExpression")) {
      // The EvalExpression class is passed explicitly because the field is injected into that
      // class, not into self.
      Reflection.writeField(eval.getClass(), eval, "parsedExpressionCopy", args[0]);
    }
  }

  /**
   * Runs after parseExpressionOrProgram. The parsed source text (args[0]) goes into methodBodyCopy
   * and the returned IParseResult goes into parsedExpressionCopy.
   */
  public static void initDisplayNameFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", args[0]);
    // parsedExpressionCopy
    Reflection.writeFieldToSelf(self, "parsedExpressionCopy", result);
  }

  /**
   * Stores the value returned by transformTemplate, which is the generated program text, into the
   * injected String field.
   */
  public static void initTemplateGeneratorFields(Object self, Object[] args, Object result) {
    // methodBodyCopy
    Reflection.writeFieldToSelf(self, "methodBodyCopy", result);
  }

  public static void interceptImplicitCast(Object self, Object[] args, Object result) {
    // If the returned expression is the same object as the argument, no coercion wrapper was
    // added, so nothing is marked.
    if (args[0] == result) {
      return;
    }
    if (result.getClass().getName().equals("gw.internal.gosu.parser.expressions.ImplicitTypeAsExpression")) {
      // The literal true is autoboxed to the Boolean type of the injected field.
      Reflection.writeFieldToSelf(result, "inferredExpression", true);
    }
  }

  /**
   * Reads upgrade.targetmodule from modules/ant/build.properties, resolved against the working
   * directory. It falls back to "configuration" when the file does not exist or the key is absent.
   */
  public static String getTargetModule() {
    InputStream in = null;
    try {
      File buildProperties = new File("modules/ant/build.properties");
      if (!buildProperties.exists()) {
        return "configuration";
      }
      in = new FileInputStream("modules/ant/build.properties");
      Properties props = new Properties();
      props.load(in);
      String targetModule = props.getProperty("upgrade.targetmodule");
      if (targetModule == null) {
        return "configuration";
      }
      return targetModule;
    } catch (Exception e) {
      // Any read or parse failure is rethrown unchecked, so the patched getTarget fails instead of
      // using the default.
      throw new RuntimeException(e);
    } finally {
      if (in != null) {
        try {
          // A failure while closing is swallowed, so an already obtained value is still returned.
          in.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Registered to run before compile, so it captures _preCompileData.body and _statement before
   * compilation proceeds.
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
