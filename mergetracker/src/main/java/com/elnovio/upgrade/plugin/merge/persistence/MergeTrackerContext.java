/*
 * Builds and holds the shared services of the merge tracker, wired once when the object is
 * constructed. The Builder collects the outside collaborators, such as the IDE synchronizer, queue
 * runner, record repository, upgrade manager, listeners, settings repository, save strategy and
 * status-cache log. The private constructor then derives the internal services from them in
 * dependency order. Callers get each service through a getter, so every consumer of one context
 * shares the same settings, status resolver, content reader and merge item database. Every field
 * is final, so nothing is swapped after construction.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

import com.elnovio.upgrade.plugin.automerge.solvers.AutoMergeSolverRegistry;
import com.elnovio.upgrade.plugin.automerge.solvers.save.SaveStrategy;
import com.elnovio.upgrade.plugin.merge.ConfigContentReader;
import com.elnovio.upgrade.plugin.merge.ConfigContentReaderImpl;
import com.elnovio.upgrade.plugin.merge.ConfigItemCollector;
import com.elnovio.upgrade.plugin.merge.Locations;
import com.elnovio.upgrade.plugin.merge.MergeItemListener;
import com.elnovio.upgrade.plugin.merge.MergeTreeUpdateListener;
import com.elnovio.upgrade.plugin.merge.QueueRunner;
import com.elnovio.upgrade.plugin.merge.StatusResolver;
import com.elnovio.upgrade.plugin.merge.normalizers.ContentNormalizers;
import com.elnovio.upgrade.plugin.merge.persistence.registry.ConfigRegistryProviderImpl;
import com.elnovio.upgrade.plugin.merge.persistence.registry.ConfigRegistryReader;
import com.elnovio.upgrade.plugin.merge.persistence.registry.ConfigRegistryReaderImpl;
import com.elnovio.upgrade.plugin.merge.serializer.RecordRepository;
import com.elnovio.upgrade.plugin.settings.DefaultUpgradeSettings;
import com.elnovio.upgrade.plugin.settings.MergeTrackerSettings;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsListener;
import com.elnovio.upgrade.plugin.settings.UpgradeSettingsRepository;
import com.elnovio.upgrade.plugin.upgrade.UpgradeManager;
import com.elnovio.upgrade.smartmerge.merge.MergeTypes;

import java.util.function.Consumer;

/**
 * A simple (service-locator) container for the persistence classes used by the merge database.
 */
public final class MergeTrackerContext {

	private final MergeTrackerSettings settings;
	private final MergeItemDatabase mergeItemDatabase;
	private final StatusResolver statusResolver;
	/**
	 * Created in a field initializer, which runs before the constructor body, so it is already
	 * available when the constructor passes it to the status resolver and the solver registry.
	 */
	private final ConfigContentReader contentReader = new ConfigContentReaderImpl();
	/**
	 * Also initialized before the constructor body, because the constructor hands it to the
	 * registry provider used by MergeItems.
	 */
	private final ConfigRegistryReader configRegistryReader = new ConfigRegistryReaderImpl();

	private final ContentNormalizers contentNormalizers;
	private final IdeSynchronizer synchronizer;
	private final AutoMergeSolverRegistry solverRegistry;
	private final Locations.LocationsFactory locationsFactory;
	private final MergeTypes mergeTypes;

	private MergeTrackerContext(IdeSynchronizer synchronizer,
								QueueRunner queueRunner,
								RecordRepository recordRepository,
								UpgradeManager upgradeManager,
								MergeItemListener mergeItemListener,
								MergeTreeUpdateListener mergeTreeUpdatePublisher,
								UpgradeSettingsListener upgradeSettingsListener,
								UpgradeSettingsRepository settingsRepo,
								SaveStrategy saveStrategy,
								Consumer<String> statusCacheLog) {
		// Settings come first because the normalizers, status resolver, merge types and database
		// built below all read from them.
		this.synchronizer = synchronizer;
		this.settings = new DefaultUpgradeSettings(upgradeSettingsListener, upgradeManager, synchronizer, settingsRepo);
		this.contentNormalizers = new ContentNormalizers(settings);
		// The resolver combines the shared content reader, settings and normalizers with a cached
		// status computation. Whether that cache lives in a file or in memory depends on whether
		// the upgrade manager reports installations at this moment.
		this.statusResolver = new StatusResolver.Builder()
				.withContentReader(contentReader)
				.withSettings(settings)
				.withNormalizers(contentNormalizers)
				.withComputeStatus(new StatusCache(upgradeManager, statusCacheLog).create())
				.build();
		// The predicate reads the configured text-file extensions on every call rather than
		// copying them here. A path counts as text when endsWith matches any of those extensions.
		this.mergeTypes = new MergeTypes(path -> settings.getTextFileExtensions().stream().anyMatch(path::endsWith));
		// The locations factory needs mergeTypes, so it must be built after the line above.
		this.locationsFactory = new Locations.LocationsFactory(mergeTypes);
		// MergeItems shares the one status resolver with the solver registry, so both compute
		// statuses the same way.
		MergeItems mergeItems = new MergeItems(statusResolver, new ConfigRegistryProviderImpl(configRegistryReader, upgradeManager), synchronizer, settings);
		// The database receives a config item collector built from the locations factory. It is
		// the only holder of the queue runner, record repository and listeners passed into this
		// context.
		this.mergeItemDatabase = new MergeItemDatabaseImpl(synchronizer, settings, queueRunner,
				recordRepository, mergeItemListener, mergeItems, upgradeManager,
				mergeTreeUpdatePublisher, ConfigItemCollector.newConfigItemCollector(locationsFactory));
		// Built last because it depends on the resolver and the content reader created earlier.
		this.solverRegistry = new AutoMergeSolverRegistry(statusResolver, contentReader, saveStrategy);
	}

	public MergeItemDatabase mergeItemDatabase() {
		return mergeItemDatabase;
	}

	public MergeTrackerSettings settings() {
		return settings;
	}

	public StatusResolver statusResolver() {
		return statusResolver;
	}

	public ConfigContentReader contentReader() {
		return contentReader;
	}

	public ConfigRegistryReader configRegistryReader() {
		return configRegistryReader;
	}

	public ContentNormalizers contentNormalizers() {
		return contentNormalizers;
	}

	public IdeSynchronizer synchronizer() {
		return synchronizer;
	}

	public AutoMergeSolverRegistry mergeSolverRegistry() {
		return solverRegistry;
	}

	public Locations.LocationsFactory locationsFactory() {
		return locationsFactory;
	}

	public MergeTypes mergeTypes() {
		return mergeTypes;
	}

	/**
	 * Package-private fluent builder. Each with-method only stores its argument and returns the
	 * same builder, so calls may come in any order and a later call replaces an earlier value.
	 */
	static final class Builder {

		private IdeSynchronizer synchronizer;
		private QueueRunner queueRunner;
		private RecordRepository recordRepository;
		private UpgradeManager upgradeManager;
		private MergeItemListener mergeItemListener;
		private MergeTreeUpdateListener mergeTreeUpdatePublisher;
		private UpgradeSettingsListener upgradeSettingsListener;
		private UpgradeSettingsRepository settingsRepo;
		private SaveStrategy saveStrategy;
		private Consumer<String> statusCacheLog;

		Builder withSynchronizer(IdeSynchronizer synchronizer) {
			this.synchronizer = synchronizer;
			return this;
		}

		Builder withQueueRunner(QueueRunner queueRunner) {
			this.queueRunner = queueRunner;
			return this;
		}

		Builder withRecordRepository(RecordRepository recordRepository) {
			this.recordRepository = recordRepository;
			return this;
		}

		Builder withUpgradeManager(UpgradeManager upgradeManager) {
			this.upgradeManager = upgradeManager;
			return this;
		}

		Builder withMergeItemListener(MergeItemListener mergeItemListener) {
			this.mergeItemListener = mergeItemListener;
			return this;
		}

		Builder withMergeTreeUpdatePublisher(MergeTreeUpdateListener mergeTreeUpdatePublisher) {
			this.mergeTreeUpdatePublisher = mergeTreeUpdatePublisher;
			return this;
		}

		Builder withUpgradeSettingsListener(UpgradeSettingsListener upgradeSettingsListener) {
			this.upgradeSettingsListener = upgradeSettingsListener;
			return this;
		}

		Builder withSettingsRepo(UpgradeSettingsRepository settingsRepo) {
			this.settingsRepo = settingsRepo;
			return this;
		}

		Builder withSaveStrategy(SaveStrategy saveStrategy) {
			this.saveStrategy = saveStrategy;
			return this;
		}

		Builder withStatusCacheLog(Consumer<String> statusCacheLog) {
			this.statusCacheLog = statusCacheLog;
			return this;
		}

		/**
		 * No field is checked here. Any collaborator that was never set reaches the constructor as
		 * null.
		 */
		public MergeTrackerContext build() {
			return new MergeTrackerContext(synchronizer, queueRunner, recordRepository, upgradeManager,
					mergeItemListener, mergeTreeUpdatePublisher, upgradeSettingsListener, settingsRepo, saveStrategy, statusCacheLog);
		}
	}
}
