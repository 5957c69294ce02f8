package com.elnovio.upgrade.steps.granite.pl;

import com.elnovio.upgrade.steps.BaseUpgradeStep;
import com.elnovio.upgrade.steps.PredefinedUpgradeStepFileSet;
import com.elnovio.upgrade.steps.StepMetadata;
import com.elnovio.upgrade.steps.UpgradeContext;
import com.elnovio.upgrade.steps.UpgradeStepsConfig;
import com.elnovio.upgrade.steps.logging.UpgradeStepLogger;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;
import com.elnovio.upgrade.steps.util.UpgradeStepHelper;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;

public class ReplaceOldDisplaykeyCallsUpgradeStep extends BaseUpgradeStep {

  protected ReplaceOldDisplaykeyCallsUpgradeStep(StepMetadata stepMetadata) {
    super(stepMetadata);
  }

  @Override
  public void execute(@NotNull UpgradeContext upgradeContext, @NotNull UpgradeStepLogger logger, @NotNull UpgradeStepsConfig config) {
    new UpgradeStepHelper(upgradeContext.getModule(), logger, config)
        .withXmlUpgrader(this::transform)
        .upgrade(PredefinedUpgradeStepFileSet.PCFS);
  }

  private void transform(Document pcf) {
    // Touches every attribute whose value contains "displaykey." anywhere, in any PCF element.
    StreamingXmlUtil.nodesStream(pcf, "//*/@*[contains(.,'displaykey.')]", Attr.class)
        .forEach(a -> a.setNodeValue(replacement(a)));
  }

  private String replacement(Attr a) {
    // Every occurrence gets the opening text, but the closing quote and parenthesis are appended
    // once at the end. For example, "displaykey.Web.Title" becomes DisplayKey.get("Web.Title").
    return a.getValue().replace("displaykey.", "DisplayKey.get(\"").concat("\")");
  }

}
