/*
 * Contract for analyzers that upgrade a Gosu expression taken from an attribute, recording edits
 * in a TransformationBuilder with the owning GosuHost as context.
 */
package com.elnovio.upgrade.agent.base.analyzers.spi;

import com.elnovio.upgrade.agent.base.hosts.AttributeExpression;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;
import com.elnovio.upgrade.common.text.TransformationBuilder;

public interface ExpressionUpgradeAnalyzer extends UpgradeAnalyzer {

  void upgrade(AttributeExpression expr, TransformationBuilder builder, GosuHost host);

}
