/*
 * Wraps one GX model as an upgrade host whose source file is the model's blueprint URL. Upgrading
 * parses the content as XML, lets the analyzer's XML view rewrite the tree, and writes the tree
 * back.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.commons.system.gx.GXModellerXMLModel;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.xml.XmlUtil;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URISyntaxException;
import java.util.Collections;

public class GXHost implements GosuHost {
  private final GXModellerXMLModel _model;

  public GXHost(GXModellerXMLModel model) {
    _model = model;
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    PLXMLNode realRoot = PLXMLParser.parseInputStream(new ByteArrayInputStream(content), getName(), Collections.emptyList());
    XMLUpgradeAnalyzer xmlUpgradeAnalyzer = analyzer.asXMLAnalyzer();
    // Without an XML view, the parsed tree is written back unmodified.
    if (xmlUpgradeAnalyzer != null) {
      XmlUtil.upgradeRecursive(xmlUpgradeAnalyzer, realRoot, this);
    }
    return XmlUtil.write(realRoot, content, this);
  }

  @Override
  public File getSourceFile() {
    try {
      // A URL that is not valid URI syntax becomes an IllegalStateException.
      return new File(_model.getBlueprintURL().toURI());
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String getName() {
    return _model.getName();
  }

  @Override
  public String getValidationError() throws Exception {
    // GX hosts never report a validation error.
    return null;
  }
}
