/*
 * Copies one version of a merge item's file to the item's New Customer location. It creates the
 * target directories first. If the source version has no regular file, it deletes the target
 * instead, so the target always mirrors the source version's presence.
 */
package com.elnovio.upgrade.plugin;

import com.elnovio.upgrade.plugin.merge.MergeItem;
import com.elnovio.upgrade.plugin.merge.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class MergeItemUtils {
  /**
   * Size limit in bytes below which files are compared in memory before writing.
   */
  private static final long SMALL_FILE_THRESHOLD = 10_000_000L;

  public static File copyConfigurationItem(@NotNull MergeItem mergeItem, @NotNull Version version) throws IOException {
    Path target = getPathForNewCustomerLocation(mergeItem);
    Files.createDirectories(target.getParent());
    // Null when the location cannot be resolved, which leads to the delete branch.
    final Path oldCustomerPath = mergeItem.locations().locationOf(version).resolvePath().getOrNull();

    if (oldCustomerPath != null && Files.isRegularFile(oldCustomerPath)) {
      copyFileIfDifferent(oldCustomerPath, target);
    } else {
      Files.deleteIfExists(target);
    }
    return target.toFile();
  }

  @NotNull
  public static Path getPathForNewCustomerLocation(@NotNull MergeItem mergeItem) {
    // vavr's get throws if the New Customer location does not resolve, so callers assume it always
    // does.
    return mergeItem.locations().locationOf(Version.NewCustomer).resolvePath().get();
  }

  private static void copyFileIfDifferent(@NotNull Path sourcePath, @NotNull Path targetPath) throws IOException {
    // A small file is read whole and written only when the target is missing or its bytes differ,
    // which leaves an identical target untouched. A file of 10,000,000 bytes or more is copied
    // unconditionally.
    if (Files.size(sourcePath) < SMALL_FILE_THRESHOLD) {
          byte[] sourceBytes = Files.readAllBytes(sourcePath);
          if (!Files.isRegularFile(targetPath) || !Arrays.equals(sourceBytes, Files.readAllBytes(targetPath))) {
            Files.write(targetPath, sourceBytes);
          }
        }
        else {
          Files.copy(sourcePath, targetPath, StandardCopyOption.REPLACE_EXISTING);
        }
  }

  private MergeItemUtils() {
  }
}
