/*
 * Selects which preupgrade passes run: customer module, base module, or both.
 */
package com.elnovio.upgrade.cmdline.preupgrade;

public enum PreupgradeMode {
  CUSTOMER,
  BASE,
  BOTH
}
