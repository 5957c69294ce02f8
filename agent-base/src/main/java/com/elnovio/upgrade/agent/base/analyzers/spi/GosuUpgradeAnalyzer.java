/*
 * Contract for analyzers given one parsed Gosu element. Edits are recorded in the scratch builder,
 * and type names or uses entries go through the UsesUpgrader alongside the host.
 */
package com.elnovio.upgrade.agent.base.analyzers.spi;

import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;

/**
 * Analyzer for plain Gosu.
 */
public interface GosuUpgradeAnalyzer extends UpgradeAnalyzer {

  void upgrade(IParsedElement element, TransformationBuilder scratch, UsesUpgrader usesUpgrader, GosuHost host);

}
