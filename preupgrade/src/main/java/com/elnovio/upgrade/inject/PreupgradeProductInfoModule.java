/*
 * Extends the base product-info module with a FileChangeTracker provider rooted at the
 * installation path.
 */
package com.elnovio.upgrade.inject;

import com.google.inject.Provides;
import com.elnovio.upgrade.products.versions.ProductInfo;
import com.elnovio.upgrade.util.FileChangeTracker;

import java.nio.file.Path;

/**
 * Customizes product information for preupgrade agent purposes.
 */
public class PreupgradeProductInfoModule extends ProductInfoModule {
  public PreupgradeProductInfoModule(Path installationPath, ProductInfo info) {
    super(installationPath, info);
  }

  @Provides
  FileChangeTracker createFileChangeTracker(@InstallationPath Path installationPath) {
    // Backup state goes under the installation, so /opt/app maps to
    // /opt/app/tmp/src-upgrade/backup-state.ser.
    return new FileChangeTracker(installationPath, installationPath.resolve("tmp/src-upgrade").resolve("backup-state.ser"));
  }
}
