/*
 * UsesUpgrader for PCF files that never adds or removes uses statements and makes no edits. It
 * only shortens the listed type names that PCF code may write unqualified.
 */
package com.elnovio.upgrade.agent.pcf;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.TransformationBuilder;
import com.elnovio.upgrade.common.util.UpgradeCommonCollectionUtil;

import java.util.Set;

public class PCFUsesUpgrader implements UsesUpgrader {

  public static final PCFUsesUpgrader INSTANCE = new PCFUsesUpgrader();

  /**
   * File extensions this upgrader handles, without a leading dot.
   */
  public static final Set<String> SUPPORTED_FILE_EXTENSIONS = UpgradeCommonCollectionUtil
      .immutableSet(
          "pcf"
      );

  private static final Set<String> DEFAULT_TYPES = UpgradeCommonCollectionUtil
      .immutableSet(
          "gw.api.locale.DisplayKey"
      );

  private PCFUsesUpgrader() {
  }

  @Override
  public String renderType(String typeName) {
    if (DEFAULT_TYPES.contains(typeName)) {
      // Keeps the text after the last dot, so gw.api.locale.DisplayKey renders as DisplayKey. All
      // other names are returned fully qualified.
      return typeName.substring(typeName.lastIndexOf('.') + 1);
    }
    return typeName;
  }

  @Override
  public boolean addUses(String typeName) {
    return false;
  }

  @Override
  public void removeUses(String typeName) {
  }

  @Override
  public void apply(TransformationBuilder builder) {
  }
}
