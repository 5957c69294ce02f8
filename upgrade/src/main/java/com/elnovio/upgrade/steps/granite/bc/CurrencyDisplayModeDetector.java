/*
 * Reads the MulticurrencyDisplayMode parameter from a configuration XML file. The first param
 * element with that name attribute, in any namespace, gives its value attribute. An absent element
 * or an empty value gives an empty Optional.
 */
package com.elnovio.upgrade.steps.granite.bc;

import com.elnovio.upgrade.common.util.XmlDomUtil;
import com.elnovio.upgrade.steps.util.StreamingXmlUtil;

import java.nio.file.Path;
import java.util.Optional;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class CurrencyDisplayModeDetector {

  public static Optional<String> currencyMode(Path config) {
    var document = XmlDomUtil.toXmlDocument(config);
    return StreamingXmlUtil.elementsByXPath(document, "//*:param[@name='MulticurrencyDisplayMode']")
        .findFirst()
        .map(e -> e.getAttribute("value"))
        .filter(e -> !e.isEmpty());
  }

}
