/*
 * Runs one pass of a set of analyzers over every Gosu host their source kinds cover, then writes
 * the changed files back. run collects sources for the kinds the analyzers support, refreshes
 * types, and collects hosts. It then validates and upgrades each host in turn. Upgraded content
 * goes to temp files first and is moved over the originals only after all hosts are done. The map
 * from original file to temp file is shared across hosts, so a later host in the same file builds
 * on the earlier edits.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.base.hosts.CompositeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHosts;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;
import com.elnovio.upgrade.agent.base.hosts.WorkflowNodeConverter;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzer;
import com.elnovio.upgrade.common.analyzers.spi.UpgradeAnalyzers;
import com.elnovio.upgrade.common.products.Release;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;
import com.elnovio.upgrade.common.protocol.StatusCallback;
import com.elnovio.upgrade.common.protocol.UpgradeParameters;
import com.elnovio.upgrade.common.protocol.status.Location;
import com.elnovio.upgrade.common.protocol.status.StepProgress;
import com.elnovio.upgrade.common.protocol.status.Warning;
import com.elnovio.upgrade.common.reflect.Reflection;
import com.elnovio.upgrade.common.text.UpgradeHints;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.lang.reflect.TypeSystem;
import gw.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Single upgrade phase that could include multiple analyzers that would be run
 * as a single upgrade pass. Upgraded files would be written back to their locations.
 */
final class UpgradePhase {

    private final UpgradeParameters _upgradeParameters;
    private final StatusCallback _statusCallback;
    /**
     * Run in array order through one CompositeAnalyzer per host, after filtering by the host's
     * source kind.
     */
    private final UpgradeAnalyzer[] _upgradeAnalyzers;
    /**
     * Holds the temp copies and the hints file; the constructor fails with IOException if it
     * cannot exist as a directory.
     */
    private final File _tempDirectory;
    private final Release _release;

    /**
     * Creates {@code UpgradePhase} instance ready to run upgrade.
     *
     * @param release         Version of GW source being upgraded
     * @param upgradeParameters Parameters that govern overall upgrade procedure
     * @param statusCallback  Callback for progress status events
     * @param upgradeAnalyzers All analyzers that constitute upgrade phase. All one-by-one, in one pass
     */
    public UpgradePhase(final Release release,
                        final UpgradeParameters upgradeParameters,
                        final StatusCallback statusCallback,
                        final UpgradeAnalyzer... upgradeAnalyzers) throws IOException {
        _release = release;
        _statusCallback = statusCallback;
        _upgradeAnalyzers = upgradeAnalyzers;
        _upgradeParameters = upgradeParameters;
        _tempDirectory = upgradeParameters.getTempDirectory();
        createTempDirectory();
    }

    public int run() throws Exception {
        final UpgradeHints hints = createUpgradeHints();
        try {
            // Only sources of kinds some analyzer supports are collected, and types are refreshed
            // before hosts are built from those sources.
            final Set<GosuSourceKind> supportedSourceKinds = UpgradeAnalyzers.supportedSources(_upgradeAnalyzers);
            final Map<GosuSourceKind, GosuHostsSource> sources = GosuHosts.collectSources(supportedSourceKinds, _release, _upgradeParameters);
            refreshTypes(sources.values());

            final List<Pair<GosuSourceKind, GosuHost>> hosts =
                    GosuHosts.collectHosts(sources, _upgradeParameters, _statusCallback);
            Map<File, File> originalToUpgraded = runUpgrade(hints, hosts);
            moveUpgradedFilesBack(hints, originalToUpgraded);
            // Counts distinct original files whose content changed, not hosts; a file with several
            // changed hosts counts once.
            return originalToUpgraded.size();
        } finally {
            // Errors here are printed, not thrown, so they never replace an exception from the try
            // body, and hints are still written after a failed pass.
            try {
                cleanupMemory();
                hints.write();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The case-insensitive name class is chosen by enum order: releases at or after EMERALD use
     * CICS, earlier ones CaseInsensitiveCharSequence.
     */
    private void cleanupMemory() {
        // evict upgrade converter global cache
        Reflection.readStaticField(WorkflowNodeConverter.class, "MAPPING", Map.class).clear();
        // reset case-insensitive names cache
        if (_release.ordinal() >= Release.EMERALD.ordinal())
            Reflection.invokeStatic("gw.lang.parser.CICS", "cleanupWeakReferences");
        else
            Reflection.invokeStatic("gw.lang.parser.CaseInsensitiveCharSequence", "cleanupWeakReferences");
    }

    private void moveUpgradedFilesBack(final UpgradeHints hints, final Map<File, File> originalToUpgraded)
            throws IOException {
        // Each temp file replaces its original. A failed move is reported as a warning and as a
        // hint error under the temp file, and the loop goes on with the rest.
        for (Map.Entry<File, File> pair : originalToUpgraded.entrySet()) {
            try {
                UpgradeCommonFileUtil.move(pair.getValue(), pair.getKey());
            } catch (IOException ex) {
                hints.startFile(pair.getValue());
                _statusCallback.status(new Warning("Failed to write upgraded version of file: " + ex.getLocalizedMessage()));
                hints.error("Failed to write upgraded version of file", ex);
            }
        }
    }

    private void refreshTypes(final Collection<GosuHostsSource> sources) {
        // The whole type system is refreshed before each collected source refreshes itself.
        TypeSystem.refresh(true);
        for (GosuHostsSource source : sources) {
            source.refresh();
        }
    }

    private Map<File, File> runUpgrade(UpgradeHints hints, List<Pair<GosuSourceKind, GosuHost>> hosts) throws IOException {
        Map<File, File> originalToUpgraded = new HashMap<File, File>();

        int hostCount = 0;
        // A host whose upgrade throws is reported and skipped, and the pass goes on; validation
        // problems only warn and never stop the upgrade.
        for (int current = 0; current < hosts.size(); ++current) {
            final GosuSourceKind kind = hosts.get(current).getFirst();
            final GosuHost host = hosts.get(current).getSecond();
            final File sourceFile = host.getSourceFile();

            hints.startFile(sourceFile);
            final Location location = new Location(sourceFile);

            runValidationForHost(hints, host, current, hosts.size());

            // hostCount always equals current + 1, the 1-based position sent in StepProgress, e.g.
            // 3 of 10.
            ++hostCount;
            try {
                final boolean upgraded = upgradeHost(kind, host, hints, originalToUpgraded);
                _statusCallback.status(new StepProgress(String.format("Upgrading '%s'", host.getName()), location, hostCount, hosts.size(), upgraded));
            } catch (Exception ex) {
                ex.printStackTrace();
                hints.error("Upgrade analysis failed", ex);
                _statusCallback.status(new Warning(String.format("Failed to upgrade file '%s', ignoring: '%s'", host.getName(), ex), location));
            }
        }

        return originalToUpgraded;
    }

    private boolean upgradeHost(final GosuSourceKind sourceKind,
                                final GosuHost host,
                                final UpgradeHints hints,
                                final Map<File, File> originalToUpgraded)
            throws Exception {
        final File sourceFile = host.getSourceFile();

        // 1) Upgrade the already upgraded version of the file if an earlier host produced one
        final File previouslyUpgraded = originalToUpgraded.get(sourceFile);
        // Example: hosts A and B are both in file X. A changes X, so its output goes to temp file
        // T and X maps to T; B then reads T, and its changes overwrite T in place.
        byte[] content = UpgradeCommonFileUtil.readFile(previouslyUpgraded != null ? previouslyUpgraded : sourceFile);
        byte[] upgradedContent = host.upgrade(new CompositeAnalyzer(filterByKind(sourceKind), hints), content);
        // Byte-for-byte compare: output identical to the input counts as unchanged and creates no
        // temp file.
        boolean contentChanged = !Arrays.equals(content, upgradedContent);

        // 2) memoize file if it was upgraded
        if (contentChanged) {
            if (previouslyUpgraded == null) {
                File tempLocation = writeTempFile(upgradedContent);
                originalToUpgraded.put(sourceFile, tempLocation);
            } else {
                UpgradeCommonFileUtil.writeFile(previouslyUpgraded, upgradedContent);
            }
        }

        return contentChanged;
    }

    private File writeTempFile(byte[] upgradedContent) throws IOException {
        // A null suffix makes createTempFile use ".tmp", giving a unique file in the temp
        // directory.
        File tempFile = File.createTempFile("upgrade", null, _tempDirectory);
        UpgradeCommonFileUtil.writeFile(tempFile, upgradedContent);
        return tempFile;
    }

    /**
     * Keeps the analyzers' order and returns an empty list when none supports the kind.
     */
    private List<UpgradeAnalyzer> filterByKind(final GosuSourceKind sourceKind) {
        final List<UpgradeAnalyzer> result = new ArrayList<UpgradeAnalyzer>();
        for (UpgradeAnalyzer analyzer : _upgradeAnalyzers) {
            if (UpgradeAnalyzers.supportsSource(analyzer, sourceKind)) {
                result.add(analyzer);
            }
        }
        return result;
    }

    private UpgradeHints createUpgradeHints() {
        // Step names are joined with "+", e.g. steps named A and B give "A+B"; when hints are off
        // a no-op hints object is used, so callers need no checks.
        if (_upgradeParameters.createUpgradeHints()) {
            StringBuilder phaseStepNames = new StringBuilder();
            for (UpgradeAnalyzer analyzer : _upgradeAnalyzers) {
                if (phaseStepNames.length() > 0) {
                    phaseStepNames.append("+");
                }
                phaseStepNames.append(UpgradeAnalyzers.stepNameForAnalyzer(analyzer));
            }
            final File hintsFile = new File(_tempDirectory, "upgrade-hints.xml");
            final File hintsRelativePathRoot = _upgradeParameters.getHintsRelativePathRoot();
            return new XmlUpgradeHints(phaseStepNames.toString(), hintsFile, hintsRelativePathRoot);
        } else {
            return new NullUpgradeHints();
        }
    }

    private void runValidationForHost(
            final UpgradeHints hints,
            final GosuHost host,
            final int current,
            final int total) {
        final Location location = new Location(host.getSourceFile());
        String validationErrorString = null;
        Exception validationException = null;

        try {
            validationErrorString = host.getValidationError();
        } catch (final Exception ex) {
            ex.printStackTrace();
            validationException = ex;
        }

        // A thrown exception takes precedence over a returned message: it is recorded as a hint
        // error, a message as a plain hint, and either way one warning names the host.
        if (validationErrorString != null || validationException != null) {
            final String error;
            if (validationException != null) {
                hints.error("Type validation failed", validationException);
                error = "Type validation failed: " + validationException.getMessage();
            } else {
                hints.hint("Type validation failed", validationErrorString);
                error = validationErrorString;
            }
            _statusCallback.status(
                    new Warning(String.format("Item '%s' is invalid: '%s'", host.getName(), error), location));
        }
    }

    private void createTempDirectory() throws IOException {
        // The result of mkdirs is not checked; the isDirectory test covers both a directory that
        // already existed and one just created.
        _tempDirectory.mkdirs();
        if (!_tempDirectory.isDirectory()) {
            throw new IOException("unable to create temporary directory \"" + _tempDirectory.getPath() + "\"");
        }
    }
}
