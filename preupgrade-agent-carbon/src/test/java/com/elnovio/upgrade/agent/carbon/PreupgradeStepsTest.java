/*
 * Checks the Carbon KeywordsCaseSensitivity step. Each test gives one shared StepRun a Gosu source
 * and a builder that lays a node tree over that text, then compares the rewritten source with the
 * expected text.
 */
package com.elnovio.upgrade.agent.carbon;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.internal.gosu.parser.expressions.BooleanLiteral;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Steps run by the agent's UpgradeRunner with the Carbon analyzers, over a Gosu program. */
class PreupgradeStepsTest {
  /**
   * One runner, built for the Carbon release with CarbonReleaseTraits, serves both tests; each
   * test still gets its own temporary dir.
   */
  private static final StepRun steps = new StepRun(Release.CARBON, CarbonReleaseTraits::new);
  @TempDir
  File dir;

  @Test
  void keywordsCaseSensitivityLowersKeywords() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.KeywordsCaseSensitivity, "var b = TRUE\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The anonymous boolean literal node is attached to the upper-case TRUE span, and that span
      // is expected to become true.
      program.addChild(n.at(new BooleanLiteral() {
        public boolean getValue() { return true; }
      }, "TRUE"));
      return program;
    });
    assertEquals("var b = true\n", result);
  }

  @Test
  void keywordsCaseSensitivityLowersTheExceptKeywordOnly() throws Exception {
    String result = steps.run(dir, PreupgradeSteps.KeywordsCaseSensitivity, "if (a) { log(\"Unless\") } EXCEPT b\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      Nodes.If statement = program.addChild(n.at(new Nodes.If(), "if (a) { log(\"Unless\") } EXCEPT b"));
      statement.addChild(n.at(new Nodes.Leaf(), "a"));
      statement.addChild(n.at(new Nodes.Block(), "{ log(\"Unless\") }"));
      // The b leaf is given the index of EXCEPT in the text, which ties the except clause to the
      // keyword.
      statement.addChild(n.at(new Nodes.Leaf(), "b", text.indexOf("EXCEPT")));
      return program;
    });
    // Only EXCEPT is lowered; the quoted word "Unless" inside the block keeps its case.
    assertEquals("if (a) { log(\"Unless\") } except b\n", result);
  }
}
