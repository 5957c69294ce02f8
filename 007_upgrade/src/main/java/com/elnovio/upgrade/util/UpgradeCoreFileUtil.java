package com.elnovio.upgrade.util;

import com.google.common.base.Preconditions;

import io.vavr.collection.Seq;
import io.vavr.collection.Stream;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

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
     * The predicate sees root-relative, '/'-separated paths, and the root itself is tested as "".
     * An excluded directory skips its whole subtree. The result follows walk order.
     */
    public static Collection<String> scanDirectory(final Path root, final Predicate<String> excludePredicate) throws IOException {
        final List<String> paths = new ArrayList<>();
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                final String s = normalize(root.relativize(dir));
                if (excludePredicate.test(s)) {
                    return FileVisitResult.SKIP_SUBTREE;
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                final String s = normalize(root.relativize(file));
                if (!excludePredicate.test(s)) {
                    paths.add(s);
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return paths;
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
     * Recursively delete a directory tree.
     *
     * @param directory the directory to delete
     */
    public static void deleteRecursively(final Path directory) {
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<Path>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                    Files.delete(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    if (exc == null) {
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    } else {
                        throw exc;
                    }
                }
            });
        } catch (IOException e) {
            // IO failures surface unchecked, possibly after a partial delete.
            throw new RuntimeException(e);
        }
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
            return Files.exists(path) ? Stream.ofAll(Files.walk(path)) : Stream.empty();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Seq<String> readFileIfPresent(Path path) {
        try {
            // Lines are decoded as UTF-8; a missing file yields an empty sequence.
            return Files.exists(path) ? Stream.ofAll(Files.readAllLines(path)) : Stream.empty();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void delete(final Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Seq<Path> listDirectories(final Path parent) {
        // Direct children only, sorted by the platform's Path order.
        return children(parent).filter(Files::isDirectory).sorted();
    }

    public static Seq<Path> listFiles(final Path parent) {
        return children(parent).filter(Files::isRegularFile).sorted();
    }

    private static Seq<Path> children(final Path parent) {
        // Copied into a List so the directory stream can be closed.
        try (final java.util.stream.Stream<Path> list = Files.list(parent)) {
            return io.vavr.collection.List.ofAll(list);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Path forceMove(final Path from, final Path to) {
        try {
            // Replaces an existing target and returns the new path.
            return Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Comparator<Path> platformAgnosticPathComparator() {
        return PATH_COMPARATOR;
    }

    public static void write(final Path path, final String content) {
        try {
            // Missing parent directories are created first.
            Files.createDirectories(path.getParent());
            Files.write(path, content.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
