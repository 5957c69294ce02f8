package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Finds Gosu classes in the Gosu classpath.
 */
public abstract class AbstractGosuClassGosuSource implements GosuHostsSource {

  public void refresh() {
    // Do nothing.
  }

  /**
   * Null is never upgradeable, and any file not ending in .gr always is.
   */
  protected boolean isUpgradeableGosuFile(final File file) {
    if (file == null)
      return false;
    if (!file.getName().endsWith(".gr")) {
      return true;
    }
    // A .gr file is upgradeable only if it is listed in the sibling order.txt
    final File orderFile = new File(file.getParentFile(), "order.txt");
    if (!orderFile.exists()) {
      return false;
    }
    try {
      // Strips the three-character ".gr" suffix, so foo.gr is looked up as foo among the
      // whitespace-separated names. A read failure is rethrown unchecked.
      final String name = file.getName().substring(0, file.getName().length() - 3);
      final List<String> order = Arrays.asList(UpgradeCommonFileUtil.readFileUTF8(orderFile).split("\\s+"));
      return order.contains(name);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

}
