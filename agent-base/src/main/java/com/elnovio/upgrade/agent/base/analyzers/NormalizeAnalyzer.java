/*
 * A GosuUpgradeAnalyzer whose upgrade method is empty, so running it records no changes in the
 * builder.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;

public class NormalizeAnalyzer implements GosuUpgradeAnalyzer {

   @Override
   public void upgrade(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
   }

}
