/*
 * Guice bindings that let the merge tracking services run from the command line. They choose
 * concrete implementations for installation lookup, record storage and repositories,
 * synchronization, upgrade managers and saving. CSV exporters are wired for both item reports and
 * solver listings, and listeners are bound to FunctionalUtils::nothing. CommandFactory is bound to
 * the injector-backed CliCommandFactory, which is how Arguments obtains commands.
 */
package com.elnovio.upgrade.mergetracker.cli;

import com.google.inject.AbstractModule;
import com.elnovio.upgrade.plugin.automerge.solvers.save.NewCustomerSaveStrategy;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.export.CsvExporter;
import com.elnovio.upgrade.plugin.export.CsvSolverExporter;
import com.elnovio.upgrade.plugin.export.MergeItemsExporter;
import com.elnovio.upgrade.plugin.export.SolverExporter;
import com.elnovio.upgrade.plugin.merge.MergeItemListener;
import com.elnovio.upgrade.plugin.merge.MergeTreeUpdateListener;
import com.elnovio.upgrade.plugin.merge.persistence.ForwardingSynchronizerFactory;
import com.elnovio.upgrade.plugin.merge.persistence.IdeSynchronizerFactory;
import com.elnovio.upgrade.plugin.merge.persistence.PathRepositoryFactory;
import com.elnovio.upgrade.plugin.merge.persistence.RecordRepositoryFactory;
import com.elnovio.upgrade.plugin.merge.persistence.StreamingRecordStorage;
import com.elnovio.upgrade.plugin.merge.persistence.VfsRecordStorage;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;
import com.elnovio.upgrade.products.versions.DefaultInstallationFactory;
import com.elnovio.upgrade.products.versions.InstallationFactory;
import com.elnovio.upgrade.util.FunctionalUtils;
import com.elnovio.upgrade.utils.DefaultUpgradeManager;
import com.elnovio.upgrade.utils.UpgradeManagerFactory;

class MergeTrackerModule extends AbstractModule {
  @Override
  protected void configure() {
    bind(InstallationFactory.class).to(DefaultInstallationFactory.class);
    // The storage is built once and shared; it is given a supplier that returns 0L on every call.
    bind(StreamingRecordStorage.class).toInstance(new VfsRecordStorage(() -> 0L));
    bind(RecordRepositoryFactory.class).to(PathRepositoryFactory.class);
    // asEagerSingleton creates the synchronizer factory when the injector is built, and every
    // injection point shares that one instance.
    bind(IdeSynchronizerFactory.class).to(ForwardingSynchronizerFactory.class).asEagerSingleton();
    // The factory is a constructor reference, so each call builds a new DefaultUpgradeManager.
    bind(UpgradeManagerFactory.class).toInstance((UpgradeManagerFactory) DefaultUpgradeManager::new);
    bind(SaveStrategy.class).toInstance(new NewCustomerSaveStrategy());
    // Each listener is one shared instance whose calls all go to FunctionalUtils::nothing.
    bind(MergeItemListener.class).toInstance((MergeItemListener) FunctionalUtils::nothing);
    bind(MergeTreeUpdateListener.class).toInstance((MergeTreeUpdateListener) FunctionalUtils::nothing);
    bind(UpgradeSettingsListener.class).toInstance((UpgradeSettingsListener) FunctionalUtils::nothing);
    bind(MergeItemsExporter.class).to(CsvExporter.class);
    bind(SolverExporter.class).to(CsvSolverExporter.class);
    bind(CommandFactory.class).to(CliCommandFactory.class);
  }
}
