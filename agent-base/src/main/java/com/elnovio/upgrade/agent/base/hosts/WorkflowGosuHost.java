/*
 * Wraps one workflow process as a Gosu host. The upgrade method parses the raw workflow XML into a
 * fresh node tree and pairs it with the PLXML tree that WorkflowNodeConverter recorded when the
 * process was loaded. If the analyzer allows it, every Gosu expression in the process is passed
 * through the inner helper, which finds the matching fresh node and hands it, with the process
 * symbol table, to the shared upgrade logic. The tree is then written back. The class also names
 * the host and reports verification errors.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.system.expression.GosuExpression;
import com.elnovio.pl.system.workflow.config.WorkflowNode;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivity;
import com.elnovio.pl.system.workflow.engine.config.WorkflowActivityStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowAssert;
import com.elnovio.pl.system.workflow.engine.config.WorkflowBranch;
import com.elnovio.pl.system.workflow.engine.config.WorkflowGo;
import com.elnovio.pl.system.workflow.engine.config.WorkflowNotification;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcess;
import com.elnovio.pl.system.workflow.engine.config.WorkflowProcessVerificationContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScript;
import com.elnovio.pl.system.workflow.engine.config.WorkflowScriptContext;
import com.elnovio.pl.system.workflow.engine.config.WorkflowStep;
import com.elnovio.pl.system.workflow.engine.config.WorkflowSymbol;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTimeout;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTrigger;
import com.elnovio.pl.system.workflow.engine.config.WorkflowTriggerAvailable;
import com.elnovio.upgrade.agent.xml.XmlMapping;
import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.parser.ISymbolTable;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.xml.AbstractXMLNode;
import gw.xml.ReflectiveXMLNodeFactory;
import gw.xml.XMLNodeFactory;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;
import gw.xml.parser2.XMLNodeConvertible;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

public class WorkflowGosuHost implements GosuHost {
  protected final WorkflowProcess _process;
  /**
   * Built once from the process's script context and shared by every expression upgraded for this
   * host.
   */
  protected final ISymbolTable _symbolTable;

  public WorkflowGosuHost(WorkflowProcess process) {
    _process = process;
    _symbolTable = new WorkflowScriptContext(_process).getSymbols();
  }

  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    WorkflowNode realRoot = parseWorkflow(content);
    // findPLXMLNode throws IllegalStateException if the process object was never recorded during
    // conversion.
    XmlMapping mapping = new XmlMapping(realRoot, WorkflowNodeConverter.findPLXMLNode(_process));

    // When the analyzer cannot upgrade Gosu, the parsed tree is still written back unchanged.
    if (analyzer.canUpgradeGosu()) {
      upgrade(new WorkflowGosuExpressionsUpgradeHelper(mapping, _symbolTable, analyzer));
    }

    return XmlUtil.write(realRoot, content, this);
  }

  private WorkflowNode parseWorkflow(byte[] content) {
    // Element classes are looked up in the config package with the Node suffix appended, and the
    // root is expected to resolve to WorkflowNode or the cast fails.
    ReflectiveXMLNodeFactory nodeFactory = new ReflectiveXMLNodeFactory(new String[]{"com.elnovio.pl.system.workflow.config"});
    nodeFactory.setClassSuffix("Node");
    PLXMLParser<AbstractXMLNode> parser = new PLXMLParser<AbstractXMLNode>((XMLNodeFactory) nodeFactory);
    return (WorkflowNode) parser.parseInputStream(new ByteArrayInputStream(content), getName());
  }

  /**
   * Visits the locale, the optional language expression, start and finish scripts, context
   * symbols, and then every step with its scripts, asserts, notifications, activities and
   * branches. Null scripts and expressions are skipped by the helper.
   */
  protected void upgrade(WorkflowGosuExpressionsUpgradeHelper helper) throws Exception {
    helper.upgrade(_process, "locale", _process.getLocaleExpression());
    // The language expression is read by reflection and only when the process class has that
    // method.
    if (Reflection.hasMethod(_process, "getLanguageExpression", new Class<?>[0])) {
      GosuExpression expr = Reflection.invoke(_process, "getLanguageExpression", GosuExpression.class);
      helper.upgrade(_process, "language", expr);
    }
    helper.upgrade(_process.getStart());
    helper.upgrade(_process.getFinish());

    for (WorkflowSymbol symbol : _process.getContext().getSymbols()) {
      helper.upgrade(symbol, "value", symbol.getExpression());
    }
    for (WorkflowStep step : _process.getAllSteps()) {
      helper.upgrade(step.getEnter());
      helper.upgrade(step.getExit());
      for (Object obj : step.getAsserts()) {
        WorkflowAssert wassert = (WorkflowAssert) obj;
        helper.upgrade(wassert, "condition", wassert.getCondition());
      }
      for (Object obj : step.getNotifications()) {
        WorkflowNotification notification = (WorkflowNotification) obj;
        helper.upgrade(notification.getInit());
      }
      if (step instanceof WorkflowActivityStep) {
        for (WorkflowActivity activity : ((WorkflowActivityStep) step).getActivities()) {
          helper.upgrade(activity.getInit());
        }
      }
      // Branches come from a field named branches read by reflection.
      List<?> branches = Reflection.readField(step, "branches", List.class);
      for (Object obj : branches) {
        WorkflowBranch branch = (WorkflowBranch) obj;
        helper.upgrade(branch);
        if (branch instanceof WorkflowGo) {
          helper.upgrade(branch, "if", ((WorkflowGo) branch).getIf());
        } else if (branch instanceof WorkflowTimeout) {
          helper.upgrade(branch, "timeAbsolute", ((WorkflowTimeout) branch).getTimeAbsolute());
        }
        // Checked separately from the Go and Timeout chain, so a branch matching either of those
        // is still tested as a trigger.
        if (branch instanceof WorkflowTrigger) {
          helper.upgrade(branch, "perm", ((WorkflowTrigger) branch).getPermission());
          for (Object obj2 : ((WorkflowTrigger) branch).getAvailabilityChecks()) {
            WorkflowTriggerAvailable ta = (WorkflowTriggerAvailable) obj2;
            helper.upgrade(ta, "test", ta.getTest());
          }
        }
      }
    }
  }

  public File getSourceFile() {
    return _process.getSourceFile();
  }

  public String getName() {
    String fileName = _process.getSourceFile().getName();
    // For a source file Approval.xml this gives workflow.Approval; a file name without a dot makes
    // substring throw.
    return "workflow." + fileName.substring(0, fileName.lastIndexOf('.'));
  }

  /**
   * Returns null when verification finds no errors, otherwise every error followed by a newline.
   */
  public String getValidationError() {
    WorkflowProcessVerificationContext context = new WorkflowProcessVerificationContext();
    _process.verify(context);

    if (context.getErrors().length != 0) {
      StringBuilder builder = new StringBuilder();
      for (String error : context.getErrors()) {
        builder.append(error).append('\n');
      }
      return builder.toString();
    }
    return null;
  }

  /**
   * Binds the mapping and symbol table so each call needs only the workflow object and its
   * expression.
   */
  private class WorkflowGosuExpressionsUpgradeHelper extends GosuExpressionsUpgradeHelper {
    private final XmlMapping _mapping;
    private final ISymbolTable _symbolTable;

    public WorkflowGosuExpressionsUpgradeHelper(XmlMapping mapping, ISymbolTable symbolTable, CompositeAnalyzer analyzer) {
      super(analyzer);
      _mapping = mapping;
      _symbolTable = symbolTable;
    }

    /**
     * Two lookups: from the workflow object to its recorded PLXML node, then through the mapping
     * to the matching node in the fresh tree.
     */
    private PLXMLNode findNode(XMLNodeConvertible convertible) {
      return _mapping.get(WorkflowNodeConverter.findPLXMLNode(convertible));
    }

    public void upgrade(WorkflowScript script) throws ParseResultsException {
      if (script != null) {
        upgrade(script, script.getGosuExpression());
      }
    }

    /**
     * Passes no attribute name to the base helper, unlike the overload below.
     */
    public void upgrade(XMLNodeConvertible node, GosuExpression expr) throws ParseResultsException {
      if (expr != null) {
        upgrade(WorkflowGosuHost.this, findNode(node), _symbolTable, expr);
      }
    }

    public void upgrade(XMLNodeConvertible node, String attr, GosuExpression expr) throws ParseResultsException {
      if (expr != null) {
        upgrade(WorkflowGosuHost.this, findNode(node), attr, _symbolTable, expr);
      }
    }
  }

}
