/*
 * Helpers that turn paths into a normalized string form with forward slashes and no trailing
 * slash. Other helpers compare, relativize, split and check paths through that form, so results
 * match across platforms.
 */
package com.elnovio.upgrade.util;

import com.elnovio.upgrade.common.exception.DisplayableException;

import io.vavr.API;
import io.vavr.collection.CharSeq;
import io.vavr.collection.Seq;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.jetbrains.annotations.NotNull;

/**
 * Utility class for working with paths.
 */
public final class PathUtils {
  /**
   * Case-insensitive on the normalized string, so on Windows "A\b" and "a/b" compare as equal.
   */
  private static final Comparator<Path> PATH_COMPARATOR =
      Comparator.comparing(path -> normalize(path).toLowerCase());

  private PathUtils() {
  }

  public static String normalize(Path path) {
    return normalize(path.toString());
  }

  public static String normalize(String path) {
    // Only the platform separator is replaced and only one trailing slash is removed, so "a/b//"
    // becomes "a/b/".
    return removeLastSeparator(path.replace(File.separatorChar, '/'));
  }

  public static List<String> normalize(Iterable<String> paths) {
    return StreamSupport.stream(paths.spliterator(), false)
        .map(PathUtils::normalize)
        .collect(Collectors.toList());
  }

  private static String removeLastSeparator(String path) {
    return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
  }

  @NotNull
  public static Optional<String> relativize(@NotNull Path base, @NotNull Path file) {
    // startsWith matches whole name elements, so base "/x/b" does not cover "/x/bc"; base "/x" and
    // file "/x/y/z" give "y/z", and file equal to base gives "".
    if (file.startsWith(base)) {
      return Optional.of(normalize(base.relativize(file)));
    } else {
      return Optional.empty();
    }
  }

  /**
   * Compares path case-insensitively based on their normalized {@link String} representation.
   */
  public static Comparator<Path> platformAgnosticPathComparator() {
    return PATH_COMPARATOR;
  }

  public static String extractFileName(String path) {
    return pathSegments(path).last();
  }

  public static Seq<String> pathSegments(String path) {
    return API.CharSeq(path).split("/").map(CharSeq::toString);
  }

  public static Predicate<Path> hasExtension(String ext) {
    // Case-sensitive suffix test on the full string: hasExtension("txt") accepts "a.txt" but not
    // "a.TXT".
    return p -> p.toString().endsWith("." + ext);
  }

  public static Path requireExists(Path path, String key, Object... args) {
    if (Files.exists(path)) {
      return path;
    }
    // A missing path is reported as a DisplayableException carrying the caller's key and args.
    throw new DisplayableException(key, args);
  }
}
