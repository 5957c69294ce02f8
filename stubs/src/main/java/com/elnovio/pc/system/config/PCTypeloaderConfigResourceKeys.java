// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.pc.system.config;

public class PCTypeloaderConfigResourceKeys {
  public static final com.elnovio.pl.config.ConfigResourceKey PRODUCTMODEL_DIR = new com.elnovio.pl.config.ConfigResourceKey("resources/productmodel");
}
