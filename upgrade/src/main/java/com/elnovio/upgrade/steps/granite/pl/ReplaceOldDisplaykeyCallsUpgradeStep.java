/*
 * Converts old displaykey.X references in PCF attribute values to DisplayKey.get calls. The XPath
 * picks every attribute anywhere in the document whose value contains "displaykey.". Each one is
 * rewritten in place by two regular expressions.
 */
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
    // contains is case-sensitive, so attributes that already use DisplayKey.get are not selected.
    StreamingXmlUtil.nodesStream(pcf, "//*/@*[contains(.,'displaykey.')]", Attr.class)
        .forEach(a -> a.setNodeValue(replacement(a)));
  }

  /**
   * The call form must be replaced first. Otherwise the second pattern would turn
   * displaykey.Web.Greeting(name) into DisplayKey.get("Web.Greeting")(name).
   */
  private String replacement(Attr a) {
    // Each key is closed right after its name and a key's arguments follow it. For example,
    // "displaykey.Web.Title" becomes DisplayKey.get("Web.Title") and "displaykey.Web.Greeting(name)"
    // becomes DisplayKey.get("Web.Greeting", name).
    return a.getValue().replaceAll("displaykey\\.([\\w.]+)\\(", "DisplayKey.get(\"$1\", ")
        .replaceAll("displaykey\\.([\\w.]+)", "DisplayKey.get(\"$1\")");
  }

}
