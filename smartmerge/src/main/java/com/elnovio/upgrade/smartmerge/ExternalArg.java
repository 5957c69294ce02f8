/*
 * Names the four files an external merge command can receive.
 */
package com.elnovio.upgrade.smartmerge;

public enum ExternalArg {
  OldBase,
  NewBase,
  OldCustom,
  Result
}
