/*
 * Builds one program host per ".gsp" file under each module root that the config access reports.
 * Each host is named by its path relative to its module root. Every host gets its own program
 * parser, built from the release-specific traits and the shared symbol table factory.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.modules.ConfigFileAccess;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The default GosuHostSupplier that generates GosuProgram hosts from the
 * current file system.
 *
 * Enumerates all GSP files in all modules.
 *
 * @exclude
 */
public class GosuProgramGosuSource extends AbstractGosuClassGosuSource {
  protected final StandardSymbolTableFactory _symbolTableFactory;
  protected final ProgramParserTraits _programParserTraits;

  public GosuProgramGosuSource() {
    _symbolTableFactory = new StandardSymbolTableFactory();
    // Traits are read once, so every parser this source creates comes from the release current at
    // construction.
    _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();
  }

  public final List<GosuHost> collectHosts() throws IOException {
    final List<GosuHost> hosts = new ArrayList<GosuHost>();
    for (final String moduleName : ConfigFileAccess.INSTANCE.get().getAllModuleNames()) {
      final File module = ConfigFileAccess.INSTANCE.get().getModuleRoot(moduleName);
      for (final String relativePath : UpgradeCommonFileUtil.scanRelativePaths(module, GSP_FILE_FILTER)) {
        // The same relative path in two modules yields two hosts with equal names but different
        // files.
        hosts.add(new GosuProgramGosuHost(relativePath,
                new File(module, relativePath),
                _programParserTraits.createProgramParser(_symbolTableFactory)));
      }
    }
    return hosts;
  }

  private static final FileFilter GSP_FILE_FILTER = new FileFilter() {
    @Override
    public boolean accept(final File file) {
      // A case-sensitive suffix test, so a name ending in ".GSP" is not collected.
      return file.getName().endsWith(".gsp");
    }
  };
}
