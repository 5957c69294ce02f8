/*
 * Holds shared relative paths, file names and property names used by the upgrade code. Paths use
 * '/' and are resolved against a root directory chosen by the caller, as tempPath does with the
 * temporary configuration area. Some constants are built from others, so changing CONFIG_AREA or
 * TMP_CFG_UPGRADE also moves the paths derived from them. All members are static, and the private
 * constructor prevents instances.
 */
package com.elnovio.upgrade.common.util;

import java.nio.file.Path;

public final class UpgradeCommonConstants {
    public static final String BASE_ZIP = "modules/base.zip";
    public static final String CONFIG_AREA = "modules/configuration";
    public static final String ANT_MODULE = "modules/ant";
    public static final String TMP_CFG_UPGRADE = "tmp/cfg-upgrade";
    public static final String TMP_SRC_UPGRADE = "tmp/src-upgrade";
    public static final String UPGRADE_HINTS_XML = "upgrade-hints.xml";
    public static final String BACKUP_STATE_SER = "backup-state.ser";
    public static final String CONFIG_XML = "config/config.xml";
    public static final String DATABASE_CONFIG_XML = "config/database-config.xml";
    public static final String JETTY_PROPERTIES = "etc/jetty.properties";
    public static final String MEMORY_PROPERTIES = "etc/memory.properties";
    public static final String PRELOAD_TXT = "config/startup/preload.txt";
    public static final String CARBON_MODULES = "modules/modules.xml";
    public static final String BUILD_PROPERTIES = "modules/ant/build.properties";
    public static final String DIAMOND_UPGRADE_TARGET_MODULE = "upgrade.targetmodule";
    public static final String UPGRADE_DATABASE_NAME = "UpgradeDatabase";

    /**
     * This is the path relative to the the upgrade toolkit root in which upgrade tools and upgradeProperties files are found.
     */
    public static final String UPGRADE_TOOLS_PATH = "upgrade";
    /**
     * This file path appears again as the second entry of UPGRADE_PROPERTIES_LOCATIONS, once
     * prefixed by UPGRADE_TOOLS_PATH.
     */
    public static final String UPGRADE_PROPERTIES = "etc/upgrade.properties";

    public static final String PRIOR_VERSION_PROP = "upgrader.priorversion.dir";
    public static final String PRIOR_VERSION_BASE_PROP="upgrader.priorversion.base.dir";
    public static final String SOURCE_ANT_PROP = "upgrader.sourceant.home";
    public static final String SOURCE_JAVA_PROP = "upgrader.sourcejava.home";
    public static final String EXCLUDE_PROP = "upgrader.exclude";
    public static final String PROGRAM_GS = "modules/ant/src/gw/ant/Program.gs";

    public static final String EXTERNAL_MERGE = "external.merge";
    public static final String EXTERNAL_MERGE_ARGS_ORDER = "external.merge.argsOrder";

    /**
     * Upgrade properties file locations.
     */
    public static final String[] UPGRADE_PROPERTIES_LOCATIONS = new String[]{
            "modules/ant/upgrade.properties",
            "upgrade/etc/upgrade.properties"
    };

    //-- Marker file indicating that the upgrade has completed.

    public static final String COMPLETED_MARKER = "upgrade.completed";

    public static final String MERGE_STATUSES_DIR = "merge-statuses";

    /**
     * Resolves to "tmp/cfg-upgrade/modules/configuration", the configuration area nested under the
     * temporary upgrade directory.
     */
    public static final String TMP_CONFIGURATION_DIR = TMP_CFG_UPGRADE + "/" + CONFIG_AREA;
    /**
     * Resolves to "modules/configuration/merge-statuses".
     */
    public static final String MERGE_STATUSES_PATH = CONFIG_AREA + "/" + MERGE_STATUSES_DIR;

    /**
     * Path.resolve splits the multi-segment string, so a target of /x gives /x/tmp/cfg-upgrade.
     */
    public static Path tempPath(Path target) {
        return target.resolve(TMP_CFG_UPGRADE);
    }

    private UpgradeCommonConstants(){}

}
