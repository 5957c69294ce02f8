/*
 * Finds the XMLAttributeDeclaration that a PCF node class publishes for an attribute name by
 * scanning its public static fields reflectively. Results are kept per class and per name in a
 * static map.
 */
package com.elnovio.upgrade.agent.pcf;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class PCFAttributeDeclaration {

  /**
   * Keyed by node class and then by attribute name. A value may be null when no declaration
   * matched.
   */
  private static final Map<Class<?>, Map<String, XMLAttributeDeclaration<?>>> CACHE = new HashMap<Class<?>, Map<String, XMLAttributeDeclaration<?>>>();

  private static XMLAttributeDeclaration<?> findAttributeOnSchema(Class<?> klass, String attributeName) {
    for (Field field : klass.getFields()) {
      if (Modifier.isStatic(field.getModifiers())) {
        Class<?> fieldType = field.getType();
        if (XMLAttributeDeclaration.class.isAssignableFrom(fieldType)) {
          try {
            // Reading with a null receiver works because only static fields reach this point. The
            // first declaration whose attribute name matches wins, in the order getFields returns
            // the fields.
            XMLAttributeDeclaration decl = (XMLAttributeDeclaration<?>) field.get(null);
            if (decl.getAttributeName().equals(attributeName)) {
              return decl;
            }
          } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
          }
        }
      }
    }
    return null;
  }

  public static XMLAttributeDeclaration<?> findAttributeDeclaration(Class<? extends PLXMLNode> klass, String attributeName) {
    Map<String, XMLAttributeDeclaration<?>> map = CACHE.get(klass);
    if (map == null) {
      map = new HashMap<String, XMLAttributeDeclaration<?>>();
      CACHE.put(klass, map);
    }
    XMLAttributeDeclaration<?> decl = map.get(attributeName);
    if (decl == null) {
      decl = PCFAttributeDeclaration.findAttributeOnSchema(klass, attributeName);
      map.put(attributeName, decl);
    }
    return decl;
  }

}
