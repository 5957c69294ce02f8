package com.elnovio.upgrade.agent.emerald;

import com.elnovio.upgrade.agent.steps.XmlStepRun;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.PreupgradeSteps;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** XML-based steps run by the agent's UpgradeRunner with the Emerald analyzers, over a PCF page. */
class XmlStepsTest {
  private static final XmlStepRun steps = new XmlStepRun(Release.EMERALD, EmeraldReleaseTraits::new);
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
    String result = steps.run(dir, PreupgradeSteps.PcfBooleanLiteralCase, GosuSourceKind.PCF, PAGE, page);
    // title is no expression attribute; required is more than a literal
    assertEquals(page.replace("\"FALSE\"", "\"false\"").replace("\"True\"", "\"true\""), result);
  }
}
