package com.elnovio.upgrade.agent.base.analyzers.spi;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;

import gw.xml.parser2.PLXMLNode;

/**
 * Analyzer for XML that can have embedded Gosu.
 *
 * The analyzer can't return a new and different XMLNode.
 */
public interface XMLUpgradeAnalyzer extends UpgradeAnalyzer {

  /**
   * Edits the tree under root in place, with host as context.
   */
  void upgrade(PLXMLNode root, GosuHost host);

}
