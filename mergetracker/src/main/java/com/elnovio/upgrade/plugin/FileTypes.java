/*
 * Groups merge types into coarser file-type buckets for the merge tree filter, and maps a merge
 * type to a selector id or a localized label. Each constant lists the merge types it covers. The
 * static block inverts those lists into one lookup map when the class loads, and both static
 * lookups fall back to OTHER for any merge type that is not listed. OTHER lists no merge types, so
 * it is reached only through that fallback.
 */
package com.elnovio.upgrade.plugin;

import com.google.common.collect.ImmutableMap;
import com.elnovio.upgrade.smartmerge.merge.MergeType;
import com.elnovio.upgrade.smartmerge.merge.StandardMergeType;

public enum FileTypes {
  DISPLAY_NAMES(StandardMergeType.DISPLAYNAMES),
  ENTITY(StandardMergeType.ENTITY),
  GOSU(StandardMergeType.GOSU),
  GOSU_ENHANCEMENT(StandardMergeType.GOSU_ENHANCEMENT),
  GOSU_RULES(StandardMergeType.GOSU_RULES),
  GOSU_TEMPLATE(StandardMergeType.GOSU_TEMPLATE),
  GX_MODEL(StandardMergeType.GX_MODEL),
  PCF(StandardMergeType.PCF),
  PLUGIN(StandardMergeType.PLUGIN),
  PRODUCT_MODEL(StandardMergeType.LOOKUPS, StandardMergeType.PRODUCTMODEL),
  PROPERTIES(StandardMergeType.PROPERTIES, StandardMergeType.DISPLAY_PROPERTIES),
  SYSTEM_TABLES(StandardMergeType.SYSTABLES, StandardMergeType.SYSTABLES_XML),
  TYPELIST(StandardMergeType.TYPELIST),
  WEB_SERVICE_COLLECTION(StandardMergeType.WEB_SERVICE_COLLECTION),
  WORKFLOW(StandardMergeType.WORKFLOW),
  SOLR_CONFIG(StandardMergeType.SOLR_CONFIG),
  SYSTEM_DATA_CONFIG(StandardMergeType.SYSTEM_DATA_CONFIG),
  GENERIC_XML(StandardMergeType.GENERIC_XML, StandardMergeType.SCRIPT_PARAMETERS, StandardMergeType.INTEGRATION_CONFIG),
  XSD(StandardMergeType.XSD),
  OTHER;

  private final MergeType[] _matchMergeTypes;
  /**
   * Inverted index from each listed merge type to its bucket, filled once by the static block
   * below.
   */
  private static ImmutableMap<MergeType, FileTypes> MERGE_TYPE_TO_FILE_TYPE_MAP;

  static {
    ImmutableMap.Builder<MergeType, FileTypes> builder = ImmutableMap.builder();
    for (FileTypes filterFileType : FileTypes.values()) {
      for (MergeType mergeType : filterFileType._matchMergeTypes) {
        builder.put(mergeType, filterFileType);
      }
    }
    // Guava's builder throws on duplicate keys, so listing one merge type under two constants
    // makes class initialization fail.
    MERGE_TYPE_TO_FILE_TYPE_MAP = builder.build();
  }

  /**
   * For example, StandardMergeType.SYSTABLES_XML maps to SYSTEM_TABLES, giving "SYSTEM_TABLES",
   * and an unlisted type gives "OTHER".
   */
  public static String filterFileTypeSelectorId(MergeType mergeType) {
    return MERGE_TYPE_TO_FILE_TYPE_MAP.getOrDefault(mergeType, OTHER).selectorId();
  }

  FileTypes(MergeType... matchMergeTypes) {
    this._matchMergeTypes = matchMergeTypes;
  }

  public static String fileTypeName(MergeType mergeType) {
    // For PCF the key is "mergeTreeFilterPanel.FILE_TYPE_GROUP.PCF.selector.text", so every
    // constant needs a matching bundle entry.
    return MergeTrackerBundle.message("mergeTreeFilterPanel.FILE_TYPE_GROUP." + FileTypes.filterFileTypeSelectorId(mergeType) + ".selector.text");
  }

  /**
   * The id is the constant name, so renaming a constant also changes its bundle keys.
   */
  public String selectorId() {
    return this.name();
  }
}
