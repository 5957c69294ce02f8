/*
 * Maps metadata XML element names to the attributes that identify an element among its siblings.
 * Several attributes are comma-separated, and NO_KEY marks elements with no such attribute. The
 * comparators and matchers in this package read these maps, and the ImmutableMap insertion order
 * fixes the order of the mapped matchers.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Metadata-specific knowledge of XML schemas
 *
 */
final class MetadataSchemas {

  /**
   * This sentinel is compared with equals. Matchers then fall back to position, and comparators
   * treat such elements as equal.
   */
  static final String NO_KEY = "";

  /**
   * Most typelist elements are keyed by name or code, but categorylist is keyed by its typelist
   * attribute.
   */
  static final Map<String, String> TYPELIST_MAPPING = ImmutableMap.<String, String>builder()
      .put("internaltypelistextension", "name")
      .put("typelist", "name")
      .put("typelistextension", "name")
      .put("category", "code")
      .put("categorylist", "typelist")
      .put("exclude", "code")
      .put("include", "code")
      .put("typecode", "code")
      .put("typefilter", "name")
      .build();

  /**
   * Some entity elements need several attributes together, such as customconsistencycheck with
   * className and staticMethodName. include here is keyed by code and category, while in the
   * typelist map it is keyed by code alone.
   */
  static final Map<String, String> ENTITY_MAPPING = ImmutableMap.<String, String>builder()
      .put("annotation", "name")
      .put("annotationdef", "name")
      .put("array", "name")
      .put("array-association", NO_KEY)
      .put("array-override", "name")
      .put("aspect", "name")
      .put("checkconstraint", "predicate,desc")
      .put("column", "name")
      .put("column-override", "name")
      .put("columnParam", "name")
      .put("component", "name")
      .put("componentref", "name")
      .put("computedcolumn", "name")
      .put("computedtypekey", "name")
      .put("constant-map", NO_KEY)
      .put("customconsistencycheck", "className,staticMethodName")
      .put("datetimeordering", "firstcolumnname,secondcolumnname")
      .put("dbcheckbuilder", "className")
      .put("delegate", "name")
      .put("deleteEntity", "name")
      .put("dependentfields", NO_KEY)
      .put("dependentkey", "typekey")
      .put("description", NO_KEY)
      .put("edgeForeignKey", "name")
      .put("edgeForeignKey-override", "name")
      .put("entity", "entity")
      .put("event", "name")
      .put("events", NO_KEY)
      .put("extension", "entityName")
      .put("forceindex", NO_KEY)
      .put("foreignkey", "name")
      .put("foreignkey-override", "name")
      .put("fulldescription", NO_KEY)
      .put("implementsEntity", "name")
      .put("implementsInterface", "iface")
      .put("include", "code,category")
      .put("index", "name")
      .put("indexcol", "name")
      .put("internalExtension", "entityName")
      .put("internalfield", "name")
      .put("internalonlyfields", NO_KEY)
      .put("jointableconsistencycheck", "jointable")
      .put("keyfilter", "name")
      .put("keyfilters", NO_KEY)
      .put("keyfilters-override", NO_KEY)
      .put("link-association", NO_KEY)
      .put("localization", "tableName")
      .put("matchingcolumn", "name")
      .put("monetaryamount", "name")
      .put("nonPersistentEntity", "entity")
      .put("onetoone", "name")
      .put("onetoone-override", "name")
      .put("overridesInterface", "iface")
      .put("param", "name")
      .put("property", "name")
      .put("remove-index", "name")
      .put("searchColumn", "name")
      .put("searchTypekey", "name")
      .put("subtype", "entity")
      .put("subtype-map", NO_KEY)
      .put("tableAugmenter", "className")
      .put("tag", "name")
      .put("typecode", "typecode")
      .put("typecodes", NO_KEY)
      .put("typekey", "name")
      .put("typekey-override", "name")
      .put("typelist-map", NO_KEY)
      .put("validatetypekeyinset", "columnname")
      .put("validatetypekeynotinset", "columnname")
      .put("viewEntity", "entity")
      .put("viewEntityColumn", "name")
      .put("viewEntityExtension", "entityName")
      .put("viewEntityLink", "name")
      .put("viewEntityName", "name")
      .put("viewEntityTypekey", "name")
      .build();

  /**
   * Entity and Columns have no key, so matching them relies on position.
   */
  static final Map<String, String> DISPLAY_NAMES_MAPPING = ImmutableMap.<String, String>builder()
      .put("Entity", NO_KEY)
      .put("Column", "name")
      .put("DisplayNameColumn", "name")
      .put("DisplayName", "type")
      .put("Columns", NO_KEY)
      .build();

  /**
   * Private so that this holder of constants cannot be instantiated.
   */
  private MetadataSchemas() {
  }
}
