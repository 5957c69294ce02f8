/*
 * Delegates logging-API upgrades to a version-specific analyzer chosen once, at construction. It
 * tries the Diamond analyzer first. If creating it throws a RuntimeException, it uses the Carbon
 * analyzer. Each upgrade call is passed unchanged to whichever analyzer was chosen.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.ObsoleteLoggingApiAnalyzerCarbon;
import com.elnovio.upgrade.agent.base.ObsoleteLoggingApiAnalyzerDiamond;
import com.elnovio.upgrade.agent.base.analyzers.spi.GosuUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.text.TransformationBuilder;

import gw.lang.parser.IParsedElement;

public class ObsoleteLoggingApiAnalyzer implements GosuUpgradeAnalyzer {

   private final GosuUpgradeAnalyzer _analyzer;

   public ObsoleteLoggingApiAnalyzer() {
      GosuUpgradeAnalyzer versionSpecificAnalyzer = null;
      try {
         // The choice depends on whether this constructor succeeds, so a RuntimeException here
         // selects the fallback.
         versionSpecificAnalyzer = new ObsoleteLoggingApiAnalyzerDiamond();
      } catch (RuntimeException e) {
         versionSpecificAnalyzer = new ObsoleteLoggingApiAnalyzerCarbon();
      }
      this._analyzer = versionSpecificAnalyzer;
   }

   @Override
   public void upgrade(IParsedElement parsedElement, TransformationBuilder builder, UsesUpgrader usesUpgrader, GosuHost host) {
      _analyzer.upgrade(parsedElement, builder, usesUpgrader, host);
   }

}
