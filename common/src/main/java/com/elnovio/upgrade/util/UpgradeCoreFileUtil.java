package com.elnovio.upgrade.util;

import io.vavr.API;
import io.vavr.CheckedFunction0;
import io.vavr.CheckedFunction1;
import io.vavr.collection.List;
import io.vavr.collection.Seq;
import io.vavr.collection.Stream;
import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;
import com.google.common.base.Preconditions;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.Optional;
import javassist.ClassPath;
import org.jetbrains.annotations.NotNull;

public final class UpgradeCoreFileUtil {
    /**
     * Case-insensitive, with backslashes treated as '/', so "A\b" and "a/b" compare equal.
     */
    private final static Comparator<Path> PATH_COMPARATOR =
        Comparator.comparing(p -> p.toString()
            .replace('\\', '/').toLowerCase());


  /**
   * Recursively scan <code>root</code> for normal files, skipping every file that matches the
   * <code>exclude</code> predicate.
   * <p>
   * <code>exclude</code> is tested against the normalized path relative to <code>root</code>;
   * a matching directory is skipped together with its subtree.
   *
   * @param root    Directory to scan
   * @param exclude Predicate to filter out paths
   * @return Collection of relative paths of found files or empty collection if no files found
   */
  public static Collection<String> scanDirectory(Path root, Predicate<String> exclude)
      throws IOException {
    Collection<String> paths = new ArrayList<>();
    Files.walkFileTree(root, new SimpleFileVisitor<>() {
      @Override
      public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        // The root itself yields "" and is tested too; excluding it returns no files.
        String relative = PathUtils.normalize(root.relativize(dir));
        if (exclude.test(relative)) {
          return FileVisitResult.SKIP_SUBTREE;
        }
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        String relative = PathUtils.normalize(root.relativize(file));
        if (!exclude.test(relative)) {
          paths.add(relative);
        }
        return FileVisitResult.CONTINUE;
      }
    });
    return paths;
  }

  public static void deleteRecursively(Path path) {
    try {
      Files.walkFileTree(path, new SimpleFileVisitor<>() {

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
          // A file whose attributes could not be read is still deleted; if that also fails, the
          // walk stops.
          Files.delete(file);
          return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
          // exc is set when a child failed; the directory would not be empty, so the error
          // propagates instead.
          if (exc == null) {
            Files.delete(dir);
            return FileVisitResult.CONTINUE;
          } else {
            throw exc;
          }
        }
      });
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

    /**
     * Given a {@code path} and a relative {@code subPath} that it should end with, go backwards from {@code path} at
     * {@code subPath.getNameCount()} directories.
     *
     * @param path    the path to resolve common base from
     * @param subPath the sub path that {@code path} should end with
     * @return the common base ({@code path} without {@code subPath})
     */
    public static Path getCommonBase(Path path, Path subPath) throws IOException {
        // For path /a/b/c/d and subPath c/d this yields /a/b; endsWith compares whole names. A
        // relative path equal to subPath yields null.
        if (!path.endsWith(subPath)) {
            throw new IOException(MessageFormat.format("No common base path found. {0} does not end with {1}", path, subPath));
        }
        for (int i = 0; i < subPath.getNameCount(); i++) {
            path = path.getParent();
        }
        return path;
    }

    /**
     * Normalize the path, with no trailing slash, and forward slashes as separators.
     *
     * @param path the path to normalize
     * @return the normalized name of the path
     */
    public static String normalize(Path path) {
        // On Windows this replaces "\"; elsewhere the separator is already "/". Only one trailing
        // "/" is removed.
        final String winSeparator = path.getFileSystem().getSeparator();
        return removeLastSeparator(path.toString().replace(winSeparator, "/"));
    }

    private static String removeLastSeparator(String s) {
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /**
     * Copy a directory to a target directory (not including the directory itself). This means that everything contained in
     * {@code source} is copied to {@code to}
     *
     * @param source the source directory
     * @param to     the directory to copy the contents of {@code source} into
     */
    public static void copyDirectory(final Path source, final Path to) throws IOException {
        copyMoveDirectoryInternal(source, to, true);
    }

    /**
     * With copy=false, files are moved, and each emptied source directory, source included, is
     * deleted afterwards.
     */
    private static void copyMoveDirectoryInternal(final Path source, final Path to, final boolean copy) throws IOException {
        Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                final Path targetDirectory = resolve(to, source.relativize(dir));
                // The source root maps to "to" itself and is created only for a copy. Existing
                // target directories are reused.
                if ((!dir.equals(source) || copy) && !Files.exists(targetDirectory)) {
                    Files.createDirectory(targetDirectory);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exception) throws IOException {
                if (exception == null) {
                    if (!copy) {
                        Files.delete(dir);
                    }
                } else {
                    throw exception;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                // Existing target files are replaced, and attributes are carried over.
                Path target = resolve(to, source.relativize(file));
                if (!copy) {
                    Files.move(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                } else {
                    Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
                return FileVisitResult.CONTINUE;
            }

            // Resolves name by name as strings, so a relative path from one file system can be
            // applied to a target on another provider.
            private Path resolve(Path to, Path relative) {
                Preconditions.checkArgument(!relative.isAbsolute());
                for (final Path name : relative) {
                    to = to.resolve(name.toString());
                }
                return to;
            }
        });
    }

    /**
     * Find the resource jar from a URL that represents a resource. The URL should be like "jar:file:path!/...", and this would
     * be the path part of the URL.
     *
     * @param url the URL. Should be a URL that refers to an entry in a jar file and that has file:path style.
     * @return the path to the jar file
     */
    private static Path findResourceJar(final URL url) throws IOException {
        // Throws ClassCastException when the URL is not a jar: URL.
        final JarURLConnection con = (JarURLConnection) url.openConnection();
        return Paths.get(con.getJarFile().getName());
    }

    /**
     * Find the path to the Javassist jar file.
     *
     * @return the path to the Javassist jar file
     */
    public static Path findJavassistJar() throws IOException {
        // The resource name is relative to ClassPath's package, so this finds the jar that holds
        // Javassist.
        URL url = ClassPath.class.getResource("util/Trigger.class");
        return findResourceJar(url);
    }

    /**
     * Writes a temporary file with content and returns the file name using relativeDirectory and the  created temporary file.
     */
    public static String writeTemporaryFile(final Path baseDirectory, final String relativeDirectory, final String prefix, final String suffix,
            final byte[] content) throws IOException {
        final Path relativeDir = baseDirectory.resolve(relativeDirectory);
        Files.createDirectories(relativeDir);
        // The file is removed when the JVM exits.
        final Path temporaryFile = Files.createTempFile(relativeDir, prefix, suffix);
        temporaryFile.toFile().deleteOnExit();

        Files.write(temporaryFile, content);

        // Returns a '/'-joined relative name, e.g. "tmp/pre123.txt" for relativeDirectory "tmp".
        return relativeDirectory + "/" + temporaryFile.getFileName();
    }

    @NotNull
    public static Optional<String> relativize(@NotNull Path base, @NotNull Path file) {
        // startsWith compares whole names, so /a/bc is not under /a/b.
        if (file.startsWith(base)) {
            return Optional.of(base.relativize(file).toString().replace(File.separatorChar, '/'));
        } else {
            return Optional.empty();
        }
    }

    public static Seq<Path> descendants(final Path path) {
        // Every path below, excluding path itself.
        return walk(path).remove(path);
    }

    public static Seq<Path> walk(final Path path) {
        try {
            // A missing path yields an empty sequence rather than an error.
            if (!Files.exists(path)) {
                return Stream.empty();
            }
            try (var stream = Files.walk(path)) {
                return List.ofAll(stream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Comparator<Path> platformAgnosticPathComparator() {
        return PATH_COMPARATOR;
    }

  /**
   * Replaces an existing target and copies attributes; the parent directory must already exist.
   * Returns null as Void to fit CopyDirectory's copy function.
   */
  public static Void copyFile(Path file, Path target) {
    return API.Try(() -> Files.copy(file, target,
            StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES))
        .<Void>map(v -> null)
        .get();
  }

  public static Seq<Path> descendants(Path path, Predicate<Path> pred) {
    // The start path is always excluded, so only entries below it are returned.
    return walk(path, pred.and(p -> !p.equals(path)));
  }

  public static Seq<String> readFileIfPresent(Path file) {
    try {
      // A missing file gives an empty sequence; lines are read as UTF-8.
      return Files.exists(file) ? Stream.ofAll(Files.readAllLines(file)) : Stream.empty();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static void delete(Path path) {
    try {
      Files.deleteIfExists(path);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static Seq<Path> listDirectories(Path parent) {
    // Sorted by Path natural order.
    return children(parent).filter(Files::isDirectory).sorted();
  }

  public static Seq<Path> listFiles(Path parent) {
    return children(parent).filter(Files::isRegularFile).sorted();
  }

  public static Seq<Path> children(Path parent) {
    // The directory stream is closed after being copied into a list.
    try (var list = Files.list(parent)) {
      return List.ofAll(list);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static Path forceMove(Path from, Path to) {
    return move(from, to, StandardCopyOption.REPLACE_EXISTING);
  }

  public static Path move(Path from, Path to, StandardCopyOption option) {
    try {
      return Files.move(from, to, option);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static Path write(Path path, String content) {
    try {
      // Missing parent directories are created first; an existing file is truncated and
      // overwritten.
      Files.createDirectories(path.getParent());
      return Files.write(path, stringToUTF8(content));
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public static Option<Properties> readProperties(Path path) {
    // A missing, unreadable or malformed file gives none instead of throwing; bytes are read as
    // ISO 8859-1 with escapes.
    if (Files.isRegularFile(path)) {
      var load = Try.withResources((CheckedFunction0<InputStream>) () ->
              Files.newInputStream(path))
          .of((CheckedFunction1<InputStream, Properties> & Serializable) stream -> {
            var properties = new Properties();
            properties.load(stream);
            return properties;
          });
      return load.toOption();
    }

    return Option.none();
  }

  public static void writeProperties(Path path, Properties properties, String comments) {
    // Creates missing parent directories; failures while storing are rethrown wrapped.
    API.Try(() -> Files.createDirectories(path.getParent())).get();
    try (var output = Files.newOutputStream(path)) {
      properties.store(output, comments);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static byte[] stringToUTF8(String string) {
    return string.getBytes(StandardCharsets.UTF_8);
  }

  public static Seq<Path> walk(Path path, Predicate<Path> predicate) {
    // A missing start path gives an empty list; the predicate also sees the start path, and the
    // walk stream is closed after collecting.
    if (Files.exists(path)) {
      return Try
          .withResources((CheckedFunction0<java.util.stream.Stream<Path>> & Serializable) () -> Files.walk(path))
          .of(stream -> List.ofAll(stream.filter(predicate)))
          .get();
    }
    return API.List();
  }

  /**
   * Open the archive as file system and leave it open until the given function returns.
   * <p>
   * The function receives the "root path" of the open archive's file system.
   */
  public static <T> T withOpenArchive(Path archive, CheckedFunction1<Path, T> fun) {
    // create=true makes a new empty archive if none exists; the file system closes when fun
    // returns, so results must not keep using its paths.
    return Try.withResources(
            (CheckedFunction0<FileSystem> & Serializable) () -> jarProvider().newFileSystem(
                archive, Map.of("create", "true")))
        .of(fileSystem -> fun.apply(fileSystem.getPath("/")))
        .get();
  }

  public static FileSystemProvider jarProvider() {
    // Throws NoSuchElementException when no provider with scheme "jar" is installed.
    return FileSystemProvider.installedProviders().stream()
        .filter(p -> p.getScheme().equals("jar"))
        .findAny()
        .orElseThrow();
  }
}
