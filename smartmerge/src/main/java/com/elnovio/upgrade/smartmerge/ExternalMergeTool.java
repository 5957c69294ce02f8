/*
 * Contract for a three-way merge tool that reports its outcome through a boolean callback.
 */
package com.elnovio.upgrade.smartmerge;

import java.io.File;
import java.util.function.Consumer;

public interface ExternalMergeTool {
  void merge(File base, File left, File right, File result, Consumer<Boolean> resultCallback) throws Exception;

  boolean isResultFileSupported();
}
