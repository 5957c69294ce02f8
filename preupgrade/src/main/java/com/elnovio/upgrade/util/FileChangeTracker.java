/*
 * Records the original bytes of each file under a root directory before changing it, so the
 * changes can be undone. Every update goes through the private synchronized updateFile, which
 * first stores the path's pre-change content (null if the file did not exist) in a Java-serialized
 * map in the backup file, then writes, merges or deletes the file. revertChanges writes that map
 * back onto disk, retrying failed files after a pause and shrinking the backup file as each file
 * is restored, so an interrupted revert can be resumed.
 */
package com.elnovio.upgrade.util;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.PreupgradeBundle;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks file changes to allow reverting to the original state.
 *
 */
public class FileChangeTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileChangeTracker.class);

    private static final int DEFAULT_MAX_RETRIES = 15;
    private static final int DEFAULT_RETRY_MILLIS = 500 ;

    private final Path _root;
    private final Path _backupFile;
    /**
     * Total number of revert passes, including the first, before the last failure is thrown.
     */
    private final int _maxRetries;
    private final int _retryMillis;

    /**
     * Constructs a new file change tracker.
     *
     * @param root the root directory for reverting changes
     * @param backupRoot a backup file for storing original file content
     */
    public FileChangeTracker(final Path root, final Path backupRoot) {
        this(root, backupRoot, DEFAULT_MAX_RETRIES, DEFAULT_RETRY_MILLIS);
    }

    /**
     * Package-private so the retry count and pause can differ from the defaults. The root must
     * already be a directory; the backup file may be absent but, if present, must be a regular
     * file.
     */
    FileChangeTracker(final Path root, final Path backupFile, final int maxRetries, final int retryMillis) {
        Preconditions.checkNotNull(root, "root is null");
        Preconditions.checkArgument(Files.isDirectory(root), "root is not a directory: " + root);
        Preconditions.checkNotNull(backupFile, "backupRoot is null");
        Preconditions.checkArgument(!Files.exists(backupFile) || Files.isRegularFile(backupFile),
                "backupFile is not a file: " + backupFile);
        _root = root;
        _backupFile = backupFile;
        _maxRetries = maxRetries;
        _retryMillis = retryMillis;
    }

    /**
     * Updates file content in a path relative to the root.
     *
     * @param path the path to update
     * @param content the content to write; <tt>null</tt> to delete
     * @throws java.io.IOException if there is an I/O error
     */
    public void updateFile(final Path path, final String content) throws IOException {
        updateFile(path, UpgradeCommonFileUtil.stringToUTF8(content));
    }

    /**
     * Updates file content in a path relative to the root.
     *
     * @param path the path to update
     * @param content the content to write; <tt>null</tt> to delete
     * @throws java.io.IOException if there is an I/O error
     */
    public void updateFile(final Path path, final byte[] content) throws IOException {
        // A path outside the root relativizes to one starting with "..", which the check in the
        // private updateFile rejects.
        updateFile(_root.relativize(path).toString(), content);
    }

    /**
     * Deletes path relative to the root.
     *
     * @param path the path to update
     * @throws java.io.IOException if there is an I/O error
     */
    public void deleteFile(final Path path) throws IOException {
        // Deletion is an update with null content, so the original is backed up the same way and
        // revertChanges can recreate the file.
        updateFile(_root.relativize(path).toString(), null);

    }

    /**
     * Holds the instance lock so the backup read-modify-write and the file write of one update do
     * not interleave with another update or a revert.
     */
    private synchronized void updateFile(String relativePath, final byte[] content) throws IOException {
        // Normalize "\" to "/" for any case that we happen to run on Windows
        relativePath = relativePath.replace('\\', '/');
        // Accepts only non-empty segments without colons joined by single slashes:
        // "conf/app.properties" passes, while "/etc/x", "C:/x", "a//b" and anything containing
        // "..", even "a..b", throw IllegalArgumentException.
        Preconditions.checkArgument(relativePath.matches("[^:/]+(/[^:/]+)*") && !relativePath.contains(".."),
                "invalid relative path: %s", relativePath);
        final Path path = _root.resolve(relativePath);
        // null marks a file that does not exist yet, and that null is what gets backed up.
        byte[] existingContent = Files.exists(path) ? Files.readAllBytes(path) : null;
        byte[] newContent;
        // Merging needs both old and new content; null content still deletes, and a new properties
        // file is written as given.
        if (relativePath.endsWith(".properties") && existingContent != null && content != null) {
            // merging properties files
            newContent = mergeProperties(existingContent, content);
        } else {
            newContent = content;
        }
        // The original reaches the backup file before the target is touched, so a failed write
        // below can still be reverted.
        saveExistingContent(relativePath, existingContent);
        Files.createDirectories(path.getParent());
        if (newContent != null) {
            Files.write(path, newContent);
        } else {
            Files.deleteIfExists(path);
        }
    }

    /**
     * Each call reads and rewrites the whole backup file. A path already present keeps its first
     * content, so after two updates of one file the revert restores the state before the first.
     */
    private void saveExistingContent(final String relativePath, final byte[] existingContent) throws IOException {
        final Map<String, byte[]> state = loadState();
        if (!state.containsKey(relativePath)) {
            state.put(relativePath, existingContent);
            saveState(state);
        }
    }

    /**
     * The update is loaded second, so shared keys take its values and keys only in the original
     * survive: a=1,b=2 merged with b=3 gives a=1,b=3. store writes a comment header and timestamp,
     * without the original comments or key order.
     */
    private static byte[] mergeProperties(byte[] originalContent, byte[] updatedContent) throws IOException {
        Properties properties = new Properties ();
        properties.load(new ByteArrayInputStream(originalContent));
        properties.load(new ByteArrayInputStream(updatedContent));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        properties.store(out, "Updated by configuration upgrade tool");
        return out.toByteArray();
    }

    /**
     * Reverts changes.
     *
     * @throws IOException if there is an I/O error
     */
    public synchronized void revertChanges() throws IOException {
        // One in-memory map serves all passes; attemptRevert removes restored entries, so later
        // passes retry only files that still fail.
        final Map<String, byte[]> state = loadState();
        if (state.isEmpty()) {
            LOGGER.debug(PreupgradeBundle.message("preupgrade.revert.empty", _root));
            return;
        }
        LOGGER.debug(PreupgradeBundle.message("preupgrade.revert.starting", _root));
        try {
            // i counts passes from 1; with the defaults a lasting failure runs 15 passes and 14
            // pauses of 500 ms, about 7 seconds, before the last exception is thrown.
            for (int i = 1; ; i++) {
                final IOException e = attemptRevert(state);
                if (e == null) {
                    LOGGER.debug(PreupgradeBundle.message("preupgrade.revert.succeeded", _root));
                    break;
                }
                if (i >= _maxRetries) {
                    throw e;
                }
                LOGGER.debug(PreupgradeBundle.message("preupgrade.revert.retrying", _retryMillis, e.getMessage()));
                try {
                    Thread.sleep(_retryMillis);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag, attaches the interruption to the pending
                    // failure and stops retrying at once.
                    Thread.currentThread().interrupt();
                    e.addSuppressed(ex);
                    throw e;
                }
            }
        } catch (Exception e) {
            // Every failure, including one thrown by attemptRevert or the interrupt path, is
            // logged with the root and rethrown unchanged.
            LOGGER.warn(PreupgradeBundle.message("preupgrade.revert.failed", _root), e);
            throw e;
        }
    }

    /**
     * Makes one pass over the remaining entries: null content deletes the file, other content is
     * written back. A failed file does not stop the pass; the first IOException is returned with
     * later ones suppressed on it, and null means every entry was restored.
     */
    private IOException attemptRevert(final Map<String, byte[]> state) throws IOException {
        IOException suppressed = null;
        try {
            final Iterator<Map.Entry<String,byte[]>> i = state.entrySet().iterator();
            while (i.hasNext()) {
                final Map.Entry<String,byte[]> entry = i.next();
                final Path path = _root.resolve(entry.getKey());
                final byte[] content = entry.getValue();
                boolean success = false;
                try {
                    if (content == null) {
                        Files.deleteIfExists(path);
                    } else {
                        Files.write(path, content);
                    }
                    success = true;
                } catch (IOException e) {
                    if (suppressed == null) {
                        suppressed = e;
                    } else {
                        suppressed.addSuppressed(e);
                    }
                }
                // Persist progress after each restored file
                if (success) {
                    i.remove();
                    saveState(state);
                }
            }
            return suppressed;
        } catch (Throwable t) {
            // Exceptions thrown rather than returned, such as a failed backup save, carry the
            // per-file errors collected so far.
            if (suppressed != null) {
                t.addSuppressed(suppressed);
            }
            throw t;
        }
    }

    private void saveState(final Map<String, byte[]> state) throws IOException {
        // An empty map is stored as no backup file, and loadState turns an absent file back into
        // an empty map.
        if (state.isEmpty()) {
            Files.deleteIfExists(_backupFile);
        } else {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final ObjectOutputStream objects = new ObjectOutputStream(bytes);
            objects.writeObject(state);
            objects.close();
            Files.createDirectories(_backupFile.getParent());
            Files.write(_backupFile, bytes.toByteArray());
        }
    }

    private Map<String, byte[]> loadState() throws IOException {
        // A TreeMap keeps entries sorted by relative path, so each pass visits files in a fixed
        // order.
        final Map<String, byte[]> state = new TreeMap<>();
        if (Files.exists(_backupFile)) {
            final ByteArrayInputStream bytes = new ByteArrayInputStream(Files.readAllBytes(_backupFile));
            ObjectInputStream objects;
            try {
                objects = new ObjectInputStream(bytes);
            } catch (IOException e) {
                LOGGER.warn("Backup file {} is corrupted, returning empty state",
                        _backupFile.toAbsolutePath());
                return new TreeMap<String, byte[]>();
            }
            final Object object;
            try {
                object = objects.readObject();
            } catch (IOException e) {
                LOGGER.warn("Backup file {} is corrupted, returning empty state",
                        _backupFile.toAbsolutePath());
                return new TreeMap<String, byte[]>();
            } catch (ClassNotFoundException e) {
                // A missing class, or a readable object of the wrong shape below, is not treated
                // as corruption and fails with IllegalStateException.
                throw new IllegalStateException("unexpected object in backup state", e);
            }
            if (!(object instanceof Map)) {
                throw new IllegalStateException("unexpected object in backup state: " + object);
            }
            final Map<?,?> map = (Map) object;
            for (Map.Entry<?,?> entry : map.entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalStateException("unexpected key in backup state: " + entry.getKey());
                }
                // Null values are allowed because they record files that did not exist before
                // their first update.
                if (entry.getValue() != null && !(entry.getValue() instanceof byte[])) {
                    throw new IllegalStateException("unexpected value in backup state: " + entry.getValue());
                }
                state.put((String)entry.getKey(), (byte[])entry.getValue());
            }
        }
        return state;
    }
}
