/*
 * Runs two XML API analyzers on the same Gosu element, enum usages first and then properties, and
 * both write their edits into one transformation builder. XML and PCF nodes are not handled here.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;

/**
 * Looks for usages of XML API functionality that has changed, covering enums and properties.
 */
public class XmlApiAnalyzer implements GosuUpgradeAnalyzer {
  
  private final XmlApiEnumAnalyzer _enumAnalyzer = new XmlApiEnumAnalyzer();
  private final XmlApiPropertiesAnalyzer _propertiesAnalyzer = new XmlApiPropertiesAnalyzer();
  
  @Override
  public void upgrade(final IParsedElement parsedElement, final TransformationBuilder builder,
                      final UsesUpgrader usesUpgrader, final GosuHost host) {
    _enumAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
    _propertiesAnalyzer.upgrade(parsedElement, builder, usesUpgrader, host);
  }
  
}
