package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.util.PathUtils;

import io.vavr.API;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * This class represents a single module.
 *
 */
public interface Module extends AutoCloseable {
    /**
     * Exact, case-sensitive comparison against the module's name.
     */
    static Predicate<Module> hasName(String name) {
        return m -> m.getName().equals(name);
    }

    /**
     * @return name of the module
     */
    String getName();

    /**
     * Lists all files located inside this module, including files which are inside subfolders.
     *
     * @param excludePredicate filter for the files
     * @return list of files located inside the module
     * @throws IOException if the module content cannot be read
     */
    Collection<String> listFiles(Predicate<String> excludePredicate) throws IOException;

    /**
     * Method returns the root folder in which all files of the module are placed
     *
     * @return The path to the root of the module.
     */
    @NotNull
    Path getModuleRoot();

    /**
     * Relativizes path in the argument against the parent of this module's root.
     *
     * @param path path to relativize
     * @return relativized path
     */
    default Path relativize(Path path) {
        // Relativizes against the parent so the result keeps the module folder name, e.g. root
        // /a/mod and /a/mod/x.txt give mod/x.txt. The root must have a parent.
        return getModuleRoot().getParent().relativize(path);
    }

    /**
     * Resolves path from the argument against the root of this module.
     *
     * @param path path to resolve
     * @return resolved path
     */
    default Path resolve(String path) {
        return getModuleRoot().resolve(path);
    }

    /**
     * Finds all paths inside the module whose forward-slash form matches the given pattern.
     *
     * @param pattern regular expression to search for
     * @return matching paths, sorted
     */
    default Stream<Path> findIn(String pattern) {
        // The walk includes the root itself. Separators become '/' so patterns behave the same on
        // Windows, and matches() requires the whole path to match. Callers should close the stream
        // to release directory handles, and a walk IOException is thrown undeclared.
        return API.unchecked(() -> Files.walk(getModuleRoot()))
                .get()
                .filter(p -> p.toString()
                        .replace('\\', '/')
                        .matches(pattern))
                .sorted(PathUtils.platformAgnosticPathComparator());
    }

    /**
     * Redeclared without throws so callers need no checked exception handling.
     */
    @Override
    void close();
}
