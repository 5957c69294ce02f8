package com.elnovio.upgrade.agent.ferrite;

import com.elnovio.upgrade.agent.steps.Nodes;
import com.elnovio.upgrade.agent.steps.StepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** Normalize, the one step that applies to Ferrite, run by the agent's UpgradeRunner over a Gosu class (Ferrite collects no programs). */
class PreupgradeStepsTest {
  @TempDir
  File dir;

  @Test
  void normalizeLeavesTheClassAsItIs() throws Exception {
    String source = "var x = a <> b\n";
    String result = new StepRun(Release.FERRITE, FerriteReleaseTraits::new, GosuSourceKind.GosuClass).run(dir, PreupgradeSteps.Normalize, source, text -> new Nodes(text).block());
    assertEquals(source, result);
  }
}
