package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The GosuHostsSource of the diff-tree source kind (GosuHosts looks it up by name): one
 * DiffTreeGosuHost per diff tree definition, an .xml file in a "difftree" directory of a module.
 */
public class DiffTreeGosuSource implements GosuHostsSource {
  @Override
  public void refresh() {
  }

  @Override
  public List<GosuHost> collectHosts() throws IOException {
    final List<GosuHost> hosts = new ArrayList<GosuHost>();
    for (final String moduleName : ConfigFileAccess.INSTANCE.get().getAllModuleNames()) {
      final File module = ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
      for (final String relativePath : UpgradeCommonFileUtil.scanRelativePaths(module, DIFF_TREE_FILE_FILTER)) {
        hosts.add(new DiffTreeGosuHost(new File(module, relativePath)));
      }
    }
    return hosts;
  }

  private static final FileFilter DIFF_TREE_FILE_FILTER = new FileFilter() {
    @Override
    public boolean accept(final File file) {
      return file.getName().endsWith(".xml") && file.getParentFile() != null
          && file.getParentFile().getName().equalsIgnoreCase("difftree");
    }
  };
}
