package com.elnovio.upgrade.plan;

import com.elnovio.upgrade.common.protocol.StatusCallback;

import java.nio.file.Path;

/**
 * Upgrade step that is executed on individual modules.
 */
public interface ModuleStep {
  /**
   * Runs on a single module's source directory and reports progress through the callback.
   */
  void executeOnModule(Path moduleSrc, StatusCallback callback) throws Exception;
}
