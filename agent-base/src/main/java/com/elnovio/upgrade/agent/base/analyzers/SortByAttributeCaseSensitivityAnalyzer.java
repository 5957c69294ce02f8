/*
 * Fixes the letter case of property names in a PCF cell's sortBy attribute so each name matches
 * the property as declared. The cell's row and its row iterator supply the entry variable name and
 * its type. Each comma-separated path that starts with the entry name is walked one property at a
 * time. A segment is replaced by the declared name when the two differ only in case. A segment
 * that cannot be resolved, and every segment after it, keeps its trimmed text.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.listview.RowIteratorWidgetConfig;
import com.elnovio.pl.web.listview.RowWidgetConfig;
import com.elnovio.pl.web.listview.cell.CellWidgetConfig;
import com.elnovio.upgrade.agent.base.analyzers.spi.PCFUpgradeAnalyzer;
import com.elnovio.upgrade.common.analyzers.spi.Supports;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.lang.reflect.IErrorType;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.xml.parser2.PLXMLNode;

/**
 * Corrects the naming of properties used within sortBy attributes of PCF elements.
 */
@Supports(GosuSourceKind.PCF)
public class SortByAttributeCaseSensitivityAnalyzer implements PCFUpgradeAnalyzer {

  /**
   * isValidType compares type infos against this object by identity.
   */
  private final IErrorType _errorType = TypeSystem.getErrorType();

  @Override
  public void upgrade(PCFElementConfig config, PLXMLNode node) {
    if (!(config instanceof CellWidgetConfig)) {
      return;
    }
    final String originalValue = ((CellWidgetConfig) config).getSortBy();
    if (originalValue == null || originalValue.length() == 0) {
      return;
    }
    // getRowConfig is reached by reflection; a null result ends the upgrade with no change.
    final RowWidgetConfig rowConfig = Reflection.invoke(config, "getRowConfig", RowWidgetConfig.class);
    if (rowConfig == null) {
      return;
    }
    final RowIteratorWidgetConfig rowIteratorConfig = rowConfig.getRowIteratorConfig();
    if (rowIteratorConfig == null) {
      return;
    }
    final String entryName = rowIteratorConfig.getEntryName();
    final ITypeInfo rootTypeInfo = rowIteratorConfig.getEntryTypeForCells().getTypeInfo();
    if (!isValidType(rootTypeInfo)) {
      return;
    }
    // Each path is upgraded on its own and the results are rejoined with commas. Leading spaces
    // before a matched entry name are not kept: 'e.name, e.Date' becomes 'e.…,e.…'.
    final StringBuilder upgradedValue = new StringBuilder(originalValue.length());
    final String[] paths = originalValue.split("[,]");
    for (int i = 0; i < paths.length; i++) {
      if (i > 0) {
        upgradedValue.append(",");
      }
      upgradedValue.append(upgradePath(paths[i], entryName, rootTypeInfo));
    }
    // split drops trailing empty pieces, so a value made only of commas gives no paths; this check
    // then keeps the attribute from being cleared.
    if (upgradedValue.length() > 0) {
      node.setAttributeValue("sortBy", upgradedValue.toString());
    }
  }

  /**
   * A path whose first segment is not the entry name (ignoring case) is returned as it is.
   * Otherwise the first segment is written as entryName, and each later segment is looked up on
   * the current type. For example, with entry 'claim' and a declared property Policy,
   * 'Claim.policy' becomes 'claim.Policy' if getProperty finds Policy for 'policy'.
   */
  private String upgradePath(final String originalPath, final String entryName, final ITypeInfo rootTypeInfo) {
    final String[] originalPathElements = originalPath.split("[.]");
    if (!(originalPathElements[0].trim().equalsIgnoreCase(entryName))) {
      return originalPath;
    }
    final StringBuilder upgradedPath = new StringBuilder(originalPath.length());
    upgradedPath.append(entryName);
    ITypeInfo typeInfo = rootTypeInfo;
    for (int i = 1; i < originalPathElements.length; i++) {
      final String originalPathElement = originalPathElements[i].trim();
      String upgradedPathElement = originalPathElement;
      if (isValidType(typeInfo)) {
        final IPropertyInfo property = typeInfo.getProperty(originalPathElement);
        // Cleared before checking the lookup result, so a failed lookup or a name mismatch stops
        // the walk. Every later segment is then copied as trimmed text.
        typeInfo = null;
        if (property != null) {
          final String propertyName = property.getName();
          if (originalPathElement.equalsIgnoreCase(propertyName)) {
            upgradedPathElement = propertyName;
            typeInfo = property.getFeatureType().getTypeInfo();
          }
        }
      }
      upgradedPath.append(".").append(upgradedPathElement);
    }
    return upgradedPath.toString();
  }
  
  private boolean isValidType(final ITypeInfo typeInfo) {
    return typeInfo != null && typeInfo != _errorType;
  }

}
