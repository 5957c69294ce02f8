package com.elnovio.upgrade.agent.carbon.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.CollectionsSignatureChangeAnalyzerBase;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IExpression;

public class CollectionsSignatureChangeAnalyzer extends CollectionsSignatureChangeAnalyzerBase {

  @Override
  protected boolean isTypelessNewExpression(IExpression arg) {
    return false;
  }

  @Override
  protected void upgradeTypelessNewExpression(TransformationBuilder builder, IExpression arg,
          UsesUpgrader usesUpgrader) {
    // Nothing to do in Carbon since this only concerns new keyword without type reference
  }

}
