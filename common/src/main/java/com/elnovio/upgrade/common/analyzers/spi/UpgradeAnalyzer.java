/*
 * Memberless marker type; classes found by UpgradeAnalyzers must implement it.
 */
package com.elnovio.upgrade.common.analyzers.spi;

public interface UpgradeAnalyzer {
}
