/*
 * Copies a directory tree by walking it with Files.walkFileTree and mirroring each non-excluded
 * entry under the target root. Instances are immutable: each with/on/using method returns a new
 * copy with one collaborator replaced, so configuration is chained before execute. Directories are
 * created before their files are visited, while an excluded directory fires dirExcluded and prunes
 * the walk. The copy of each file is delegated to copyFunction.
 */
package com.elnovio.upgrade.util;

import io.vavr.API;
import io.vavr.Function2;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Recursively copies a directory tree from a source to the target.
 * Paths, relative to the source, that match the exclude {@link PathMatcher} are not copied;
 * an excluded directory is skipped together with its whole subtree.
 */

public final class CopyDirectory extends SimpleFileVisitor<Path> {

  private final Path source;
  private final Path to;
  private final PathMatcher excludeMatcher;
  private final Consumer<Path> dirExcluded;
  private final BiConsumer<Path, Path> dirCopied;
  private final Function2<Path, Path, Void> copyFunction;

  /**
   * Defaults: nothing excluded, no-op callbacks, and files copied with
   * UpgradeCoreFileUtil.copyFile, which replaces existing targets and keeps attributes.
   */
  public CopyDirectory(Path source, Path destination) {
    this(source, destination, excludePath -> false, excludedDir -> {
    }, (sourceRoot, copiedDir) -> {
    }, UpgradeCoreFileUtil::copyFile);
  }

  private CopyDirectory(
      Path source, Path to, PathMatcher excludeMatcher, Consumer<Path> dirExcluded,
      BiConsumer<Path, Path> dirCopied, Function2<Path, Path, Void> copyFunction
  ) {
    this.source = Objects.requireNonNull(source);
    this.to = Objects.requireNonNull(to);
    this.excludeMatcher = Objects.requireNonNull(excludeMatcher);
    this.dirExcluded = Objects.requireNonNull(dirExcluded);
    this.dirCopied = Objects.requireNonNull(dirCopied);
    this.copyFunction = Objects.requireNonNull(copyFunction);
  }

  @Override
  public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
    // The source root itself relativizes to an empty path, which resolves to the target root, so
    // the root can be excluded too.
    var relativePath = source.relativize(dir);
    if (!excludeMatcher.matches(relativePath)) {
      // Resolving by string rather than by Path lets source and target sit on different file
      // system providers, where resolve(Path) would throw ProviderMismatchException.
      var target = to.resolve(relativePath.toString());
      Files.createDirectories(target);
      return FileVisitResult.CONTINUE;
    } else {
      dirExcluded.accept(relativePath);
      // With SKIP_SUBTREE no entries inside are visited and postVisitDirectory is not called for
      // this directory.
      return FileVisitResult.SKIP_SUBTREE;
    }
  }

  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
    // Gets the source root and the absolute visited directory, after all its entries, including
    // when exc is set; super then rethrows exc.
    dirCopied.accept(source, dir);
    return super.postVisitDirectory(dir, exc);
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
    var relativePath = source.relativize(file);
    // Excluded files are skipped silently, with no callback.
    if (!excludeMatcher.matches(relativePath)) {
      var target = to.resolve(relativePath.toString());
      copyFunction.apply(file, target);
    }
    return FileVisitResult.CONTINUE;
  }

  public CopyDirectory withExcludeMatcher(PathMatcher excludeMatcher) {
    return new CopyDirectory(source, to, excludeMatcher, dirExcluded, dirCopied, copyFunction);
  }

  public CopyDirectory onDirExcluded(Consumer<Path> dirExcluded) {
    return new CopyDirectory(source, to, excludeMatcher, dirExcluded, dirCopied, copyFunction);
  }

  public CopyDirectory onDirCopied(BiConsumer<Path, Path> dirCopied) {
    return new CopyDirectory(source, to, excludeMatcher, dirExcluded, dirCopied, copyFunction);
  }

  public CopyDirectory usingCopyFunction(Function2<Path, Path, Void> copyFunction) {
    return new CopyDirectory(source, to, excludeMatcher, dirExcluded, dirCopied, copyFunction);
  }

  /**
   * Returns the source path, the value walkFileTree hands back; an IOException from the walk is
   * rethrown by Try.get.
   */
  public Path execute() {
    return API.Try(() -> Files.walkFileTree(source, this)).get();
  }

  /**
   * Applies a configuration step to this instance, which allows a conditional step to sit inside a
   * chain.
   */
  public CopyDirectory flatMap(UnaryOperator<CopyDirectory> c) {
    return c.apply(this);
  }
}
