package com.elnovio.upgrade.agent.diamond;

import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.internal.gosu.parser.expressions.TypeLiteral;
import gw.lang.parser.IExpression;
import gw.lang.reflect.IMetaType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Each step, run by the agent's UpgradeRunner with the Diamond analyzers, over a Gosu program. */
class PreupgradeStepsTest {
  @TempDir
  File dir;

  @Test
  void normalizeLeavesTheProgramAsItIs() throws Exception {
    String source = "var x = a <> b\n";
    String result = StepRun.run(dir, PreupgradeSteps.Normalize, source, text -> new Nodes(text).block());
    assertEquals(source, result);
  }

  @Test
  void fixInequalityOperatorWritesNotEquals() throws Exception {
    String result = StepRun.run(dir, PreupgradeSteps.FixInequalityOperator, "var x = a <> b\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.Conditional condition = program.addChild(n.at(new Nodes.Conditional(), "a <> b"));
      condition.addChild(n.at(new Nodes.Leaf(), "a"));
      condition.addChild(n.at(new Nodes.Leaf(), "b", text.indexOf("<>")));
      return program;
    });
    assertEquals("var x = a != b\n", result);
  }

  @Test
  void javaStyleCastBecomesAsExpression() throws Exception {
    String result = StepRun.run(dir, PreupgradeSteps.JavaStyleCast, "return(Date)start\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.ImplicitCast cast = program.addChild(n.at(new Nodes.ImplicitCast(), "(Date)start"));
      cast.addChild(n.at(new Nodes.Leaf(), "start"));
      Nodes.Parenthesized parens = cast.addChild(n.at(new Nodes.Parenthesized(), "(Date)"));
      parens.addChild(n.at(new TypeLiteral() {
        public IMetaType getType() { return null; }
        public IExpression getPackageExpression() { return null; }
      }, "Date"));
      return program;
    });
    assertEquals("return start as Date\n", result);
  }
}
