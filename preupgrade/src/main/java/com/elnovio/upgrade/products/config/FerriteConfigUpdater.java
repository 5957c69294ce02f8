/*
 * Emerald updater whose database entry is written without the autoupgrade attribute. Everything
 * else is inherited.
 */
package com.elnovio.upgrade.products.config;

import com.elnovio.upgrade.products.modules.ModuleGraph;
import com.elnovio.upgrade.util.FileChangeTracker;

import javax.inject.Inject;

public class FerriteConfigUpdater extends EmeraldConfigUpdater {

  @Inject
  public FerriteConfigUpdater(ModuleGraph moduleGraph, FileChangeTracker tracker) {
    super(moduleGraph, tracker);
  }

  @Override
  protected boolean isFerrite() {
    return true;
  }
}
