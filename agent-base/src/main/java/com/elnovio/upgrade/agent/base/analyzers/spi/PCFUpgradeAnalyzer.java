package com.elnovio.upgrade.agent.base.analyzers.spi;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;

import gw.xml.parser2.PLXMLNode;

/**
 * Upgrader for PCF files, given the parsed element config together with its XML node.
 */
public interface PCFUpgradeAnalyzer extends UpgradeAnalyzer {

  /**
   * Analyze the PCFElementConfig and use it to modify the XML node
   * appropriately.
   */
  void upgrade(PCFElementConfig config, PLXMLNode node);
}
