/*
 * Builds the command-line resource bundle from the names of every PreupgradeSteps value, each
 * taken from its toString, in declaration order.
 */
package com.elnovio.upgrade.cmdline;

import com.elnovio.upgrade.common.protocol.PreupgradeSteps;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PreupgradeCmdlineBundle {

  public static CmdlineResourceBundle preupgradeBundle() {
    return new CmdlineResourceBundle(preupgradeStepNames());
  }

  static List<String> preupgradeStepNames() {
    return Stream.of(PreupgradeSteps.values()).map(Enum::toString).collect(Collectors.toList());
  }

}
