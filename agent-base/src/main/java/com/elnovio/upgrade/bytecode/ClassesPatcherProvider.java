/*
 * Declares the source of bytecode patchers, keyed by class name.
 */
package com.elnovio.upgrade.bytecode;

import java.util.Map;

public interface ClassesPatcherProvider {

  Map<String, ClassPatcher> getPatchers();

}
