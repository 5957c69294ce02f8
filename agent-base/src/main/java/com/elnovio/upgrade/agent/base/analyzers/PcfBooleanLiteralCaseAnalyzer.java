/*
 * Lower-cases boolean literals in PCF node attributes whose declared subtype is "expression". For
 * example, "TRUE" becomes "true" and "False" becomes "false".
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.pcf.PCFAttributeDeclaration;
import com.elnovio.upgrade.common.analyzers.spi.Supports;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;

import java.util.Map;

/**
 * Lower-case boolean literals in PCF expression attributes.
 */
@Supports(GosuSourceKind.PCF)
public class PcfBooleanLiteralCaseAnalyzer implements XMLUpgradeAnalyzer {

   @Override
   public void upgrade(PLXMLNode node, GosuHost host) {
      // Every attribute is written back, including those whose value is unchanged.
      for (Map.Entry<String, String> attr : node.getAttributes().entrySet()) {
         String upgraded = upgradeAttribute(node, attr.getKey(), attr.getValue());

         node.setAttributeValue(attr.getKey(), upgraded);
      }
   }

   private static String upgradeAttribute(PLXMLNode node, String attributeName, String value) {

      // The declaration is looked up by the node's runtime class and the attribute name.
      XMLAttributeDeclaration<?> decl = PCFAttributeDeclaration.findAttributeDeclaration(node.getClass(), attributeName);

      // Values with no matching declaration, with another subtype, or that are not exactly a
      // boolean word ignoring case are returned unchanged; "Yes" and "true()" stay as they are.
      if (decl != null && "expression".equals(decl.getSubType())) {
         if ("true".equalsIgnoreCase(value)) {
            return "true";
         }
         if ("false".equalsIgnoreCase(value)) {
            return "false";
         }
      }
      return value;
   }
}
