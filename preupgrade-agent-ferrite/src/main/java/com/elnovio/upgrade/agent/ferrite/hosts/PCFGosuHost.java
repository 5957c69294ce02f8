/*
 * Wraps one compiled PCF file and its element config as a Gosu host whose name and source file
 * both come from the config. Upgrading hands back the given bytes unchanged and validation reports
 * null, so the host exposes PCF content without altering it.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.loader.CompiledPCFFile;
import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;

import java.io.File;

/**
 * PCF-based Gosu host implementation
 */
public class PCFGosuHost implements GosuHost {

  private final CompiledPCFFile _compiled;
  private final PCFElementConfig _config;

  public PCFGosuHost(CompiledPCFFile compiled, PCFElementConfig config) {
    _compiled = compiled;
    _config = config;
  }

  protected PCFElementConfig getConfig() {
    return _config;
  }

  @Override
  public File getSourceFile() {
    return getConfig().getFileAndLineNumber().getFile();
  }

  @Override
  public String getName() {
    // The "pcf." prefix keeps these names apart from product model host names, which start with
    // "productmodel.".
    return "pcf." + getConfig().getId();
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    return content;
  }

  @Override
  public String getValidationError() {
    return null;
  }

}
