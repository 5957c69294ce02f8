/*
 * Tests three Emerald preupgrade steps, each on a small Gosu class source. Each test passes
 * StepRun the step, the source and a function that builds the parse tree from the text with Nodes,
 * then compares the rewritten source with the expected string.
 */
package com.elnovio.upgrade.agent.emerald;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import gw.internal.gosu.parser.JavaType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Steps run by the agent's UpgradeRunner with the Emerald analyzers, over a Gosu class (Emerald collects no programs). */
class PreupgradeStepsTest {
  /**
   * Static and shared by the first two tests; it differs from snapshot only by the extra
   * "util.Snapshot" argument.
   */
  private static final StepRun steps = new StepRun(Release.EMERALD, EmeraldReleaseTraits::new, GosuSourceKind.GosuClass);
  private static final StepRun snapshot = new StepRun(Release.EMERALD, EmeraldReleaseTraits::new, GosuSourceKind.GosuClass, "util.Snapshot");
  @TempDir
  File dir;

  @Test
  void wildcardsBecomeTheResolvedType() throws Exception {
    // The tree function receives the source text, and the TypeName node is given the fragment
    // "List<?>" that it covers.
    String result = steps.run(dir, PreupgradeSteps.Wildcards, "var l : List<?>\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // what the parser resolves List<?> to
      program.addChild(n.at(new Nodes.TypeName(new JavaType(List.class) {
        // Reporting a parameterized type with a full name is what makes the step replace the
        // fragment with getName.
        public boolean isParameterizedType() { return true; }
        public String getName() { return "java.util.List<java.lang.Object>"; }
      }), "List<?>"));
      return program;
    });
    // Worked case: "var l : List<?>" becomes "var l : java.util.List<java.lang.Object>", and the
    // rest of the line and the newline are kept.
    assertEquals("var l : java.util.List<java.lang.Object>\n", result);
  }

  @Test
  void usesInsideAFunctionMoveToTheTop() throws Exception {
    String source = "class Script {\n  function f() {\n    uses java.util.Map\n    var m : Map\n  }\n}\n";
    String result = steps.run(dir, PreupgradeSteps.UsesLocation, source, text -> {
      Nodes n = new Nodes(text);
      Nodes.ClassBody script = n.classStatement();
      // The Block covers the text from the function's brace to "uses", and the Uses node is added
      // as its child, so the uses statement sits inside the function body.
      script.addChild(n.at(new Nodes.Block(), "{\n    uses")).addChild(n.at(new Nodes.Uses("java.util.Map"), "uses java.util.Map"));
      // The tree was built from the class body down, so the root is taken from
      // findRootParsedElement instead of returning the class body itself.
      return script.findRootParsedElement();
    });
    // The uses line leaves the function and goes above the class, followed by a blank line, while
    // "var m : Map" stays where it was.
    assertEquals("uses java.util.Map\n\nclass Script {\n  function f() {\n    var m : Map\n  }\n}\n", result);
  }

  @Test
  void claimSnapshotTypesBecomeDynamic() throws Exception {
    String result = snapshot.run(dir, PreupgradeSteps.ClaimSnapshot, "var c : snapshot.v1.Claim\n", text -> {
      Nodes n = new Nodes(text);
      Nodes.Block program = n.block();
      // The type is not parameterized; only its name marks it as a claim snapshot type.
      program.addChild(n.at(new Nodes.TypeName(new JavaType(Object.class) {
        public String getName() { return "snapshot.v1.Claim"; }
      }), "snapshot.v1.Claim"));
      return program;
    });
    // The whole qualified name "snapshot.v1.Claim" is replaced by "dynamic.Dynamic".
    assertEquals("var c : dynamic.Dynamic\n", result);
  }
}
