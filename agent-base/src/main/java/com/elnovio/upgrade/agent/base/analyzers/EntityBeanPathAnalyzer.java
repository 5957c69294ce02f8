/*
 * Rewrites beanPath and sortBeanPath attributes of an XML node so the entity and each property use
 * the spelling the type system reports. The first segment is resolved as entity.<segment>, and its
 * relative name is kept. Each later segment is looked up on the previous segment's feature type,
 * and the property's own name is written.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

import java.util.Map;

/**
 * Rewrites bean path attributes to use the case-sensitive entity and property names.
 */
public class EntityBeanPathAnalyzer implements XMLUpgradeAnalyzer {
  @Override
  public void upgrade(PLXMLNode node, GosuHost host) {
    for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
      String key = attribute.getKey();
      // Null or empty values are left unchanged.
      if ((key.equals("sortBeanPath") || key.equals("beanPath")) &&
        (attribute.getValue() != null) && !attribute.getValue().isEmpty()) {
        node.setAttributeValue(attribute.getKey(), transformToCaseSensitive(attribute.getValue()));
      }
    }
  }

  private String transformToCaseSensitive(String value) {
    // claim.policy.number, for example, splits into three segments. A single segment throws, since
    // a path needs an entity and at least one property.
    String[] path = value.split("[.]");
    if (path.length < 2) {
      throw new IllegalStateException("Invalid bean path");
    }
    return getCaseSensitiveEntityName(path[0]) + getCaseSensitivePropertyNames(path);
  }

  /**
   * Each property adds a leading dot, e.g. ".Policy.Number", so the result can follow the entity
   * name directly.
   */
  private String getCaseSensitivePropertyNames(String[] path) {
    IType type = TypeSystem.getByFullName("entity." + path[0]);
    String result = "";
    IPropertyInfo property;
    for (int i = 1; i < path.length; i++) {
      property = type.getTypeInfo().getProperty(path[i]);
      result = result + "." + property.getName();
      // The feature type of this property becomes the type used to look up the next segment.
      type = property.getFeatureType();
    }
    return result;
  }

  private String getCaseSensitiveEntityName(String entityName) {
    IType entity = TypeSystem.getByFullName("entity." + entityName);
    return entity.getRelativeName();
  }
}
