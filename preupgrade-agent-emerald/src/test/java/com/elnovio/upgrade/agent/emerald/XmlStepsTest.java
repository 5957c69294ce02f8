/*
 * Tests two XML-based Emerald steps on PCF pages written under a temporary directory. The
 * boolean-case test passes only the page text. The current-location test also builds the Gosu tree
 * of the page's Code element from helper classes. In that tree PageCode provides a call handler
 * that returns the PageCode itself, Method turns a name into a function symbol, Call holds that
 * symbol, and CallStatement finds its Call through its first child.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.pl.web.navigation.LocationConfigCodeGen;
import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.XmlStepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.internal.gosu.parser.Expression;
import gw.internal.gosu.parser.Statement;
import gw.lang.parser.CaseInsensitiveCharSequence;
import gw.lang.parser.IExpression;
import gw.lang.parser.IFunctionSymbol;
import gw.lang.parser.expressions.IMethodCallExpression;
import gw.lang.parser.statements.IMethodCallStatement;
import gw.lang.reflect.IInvocableType;
import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** XML-based steps run by the agent's UpgradeRunner with the Emerald analyzers, over a PCF page (Gosu in it by the test's parser). */
class XmlStepsTest {
  private static final XmlStepRun steps = new XmlStepRun(Release.EMERALD, EmeraldReleaseTraits::new);
  /**
   * Relative page path used by the first test; the second test passes its own path.
   */
  private static final String PAGE = "config/web/pcf/acme/NoteScreen.pcf";
  @TempDir
  File dir;

  @Test
  void pcfBooleanLiteralCaseLowersWholeBooleanExpressions() throws Exception {
    String page = "<?xml version=\"1.0\"?>\n"
        + "<PCF>\n"
        + "  <Screen id=\"NoteScreen\">\n"
        + "    <TextInput\n"
        + "      editable=\"FALSE\"\n"
        + "      id=\"Note\"\n"
        + "      required=\"TRUE and canEdit\"\n"
        + "      title=\"TRUE\"\n"
        + "      visible=\"True\"/>\n"
        + "  </Screen>\n"
        + "</PCF>\n";
    // No tree function is given here, unlike the next test.
    String result = steps.run(dir, PreupgradeSteps.PcfBooleanLiteralCase, GosuSourceKind.PCF, PAGE, page);
    // title is no expression attribute; required is more than a literal
    assertEquals(page.replace("\"FALSE\"", "\"false\"").replace("\"True\"", "\"true\""), result);
  }

  @Test
  void currentLocationPrefixesTheLocationMethodsOfThePageCode() throws Exception {
    String page = "<?xml version=\"1.0\"?>\n"
        + "<PCF>\n"
        + "  <Page id=\"NotePage\">\n"
        + "    <Code>commit()\n    cancel()</Code>\n"
        + "  </Page>\n"
        + "</PCF>\n";
    PageCode code = new PageCode();
    // The tree covers only the Gosu in the Code element, one call statement per line.
    String result = steps.run(dir, PreupgradeSteps.CurrentLocation, GosuSourceKind.PCF, "config/web/pcf/acme/NotePage.pcf", page, text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // commit() is the location's own method; cancel() one of the same name handled elsewhere
      program.addChild(n.at(new CallStatement(), "commit()")).addChild(n.at(new Call(new Method("commit", code.handler()).symbol()), "commit()"));
      // cancel's handler is a lambda that returns null and is not tied to PageCode, so the
      // expected output leaves "cancel()" unchanged.
      program.addChild(n.at(new CallStatement(), "cancel()")).addChild(n.at(new Call(new Method("cancel", (ctx, args) -> null).symbol()), "cancel()"));
      return program;
    });
    // The page holds "commit()" once, so only that call gains the "CurrentLocation." prefix.
    assertEquals(page.replace("commit()", "CurrentLocation.commit()"), result);
  }

  /** The code generated for a location: its methods' call handlers belong to it. */
  private static class PageCode extends LocationConfigCodeGen {
    /**
     * The handler ignores its context and arguments and returns the enclosing PageCode, which ties
     * the commit method to this location.
     */
    IMethodCallHandler handler() {
      return new IMethodCallHandler() {
        public Object handleCall(Object ctx, Object... args) { return PageCode.this; }
      };
    }
  }

  /** A method of the page: its function symbol belongs to it and it holds the call handler. */
  private static class Method {
    private final String _name;
    private final IMethodCallHandler _methodCallHandler;

    Method(String name, IMethodCallHandler handler) {
      _name = name;
      _methodCallHandler = handler;
    }

    IFunctionSymbol symbol() {
      return new IFunctionSymbol() {
        // Only the name is given; the type and the case-insensitive name are null.
        public String getName() { return _name; }
        public IType getType() { return null; }
        public CaseInsensitiveCharSequence getCaseInsensitiveName() { return null; }
      };
    }
  }

  /** A call statement: its child is the call. */
  private static class CallStatement extends Statement implements IMethodCallStatement {
    /**
     * The Call must already be the statement's first child, as addChild arranges in the test,
     * before this is asked; any other child kind fails the cast.
     */
    public IMethodCallExpression getMethodCall() { return (IMethodCallExpression) getLocation().getChildren().get(0).getParsedElement(); }
  }

  private static class Call extends Expression implements IMethodCallExpression {
    private final IFunctionSymbol _symbol;

    Call(IFunctionSymbol symbol) {
      _symbol = symbol;
    }

    /**
     * Both calls in the page take no arguments, so the array is empty.
     */
    public IExpression[] getArgs() { return new IExpression[0]; }
    public IInvocableType getFunctionType() { return null; }
    public IFunctionSymbol getFunctionSymbol() { return _symbol; }
  }
}
