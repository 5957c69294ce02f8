package com.elnovio.upgrade.common.util;

import java.nio.file.Path;

public final class UpgradeCommonConstants {

  public static final String BASE_ZIP = "modules/base.zip";
  public static final String CONFIG_AREA = "modules/configuration";
  private static final String TMP_CFG_UPGRADE = "tmp/cfg-upgrade";

  public static final String CONFIG_XML = "config/config.xml";
  public static final String UPGRADE_PROPERTIES = "etc/upgrade.properties";
  public static final String MERGE_STATUSES_DIR = "merge-statuses";

  /**
   * Resolves to "tmp/cfg-upgrade/modules/configuration", the configuration area inside the temp
   * tree.
   */
  public static final String TMP_CONFIGURATION_DIR = TMP_CFG_UPGRADE + "/" + CONFIG_AREA;
  public static final String MERGE_STATUSES_PATH = CONFIG_AREA + "/" + MERGE_STATUSES_DIR;

  /**
   * Temp tree root under target, e.g. /t gives /t/tmp/cfg-upgrade.
   */
  public static Path tempPath(Path target) {
    return target.resolve(TMP_CFG_UPGRADE);
  }

  private UpgradeCommonConstants() {
  }
}
