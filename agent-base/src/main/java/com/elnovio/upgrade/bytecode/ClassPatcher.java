package com.elnovio.upgrade.bytecode;

import java.io.InputStream;

/**
 * Each implementation transforms one class file, registered per class name.
 */
public interface ClassPatcher {

  /**
   * Reprocesses the .class file, applying a transformation.
   *
   * @param in Input stream for a unmodified .class file.
   * @return The bytes of the transformed class.
   */
  byte[] patch(InputStream in);

}
