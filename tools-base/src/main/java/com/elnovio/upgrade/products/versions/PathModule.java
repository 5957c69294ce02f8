package com.elnovio.upgrade.products.versions;

import com.elnovio.upgrade.util.FunctionalUtils;
import com.elnovio.upgrade.util.UpgradeCoreFileUtil;

import io.vavr.CheckedRunnable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link Module} which uses real folder to access its content.
 */
public final class PathModule implements Module {
    private final Path root;
    private final String name;
    private final CheckedRunnable close;

    /**
     * Creates {@link PathModule} with module root as a provided path and
     * module name taken from the file name of the root.
     *
     * @param root root of the module
     */
    public PathModule(Path root) {
        // The root must have a file name; a filesystem root has none and fails here.
        this(root, root.getFileName().toString());
    }

    /**
     * Creates {@link PathModule} with module root as a provided path and
     * explicitly provided module name.
     *
     * @param root root of the module
     * @param name name of the module
     */
    public PathModule(Path root, String name) {
        // The default close action does nothing, so closing leaves the folder untouched.
        this(root, name, FunctionalUtils::nothing);
    }

    /**
     * The module owns the close action, for example a zip file system that must be released with
     * it.
     */
    PathModule(Path root, String name, CheckedRunnable close) {
        this.root = root;
        this.name = name;
        this.close = close;
    }

    /**
     * @return name of the module
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @return root of the module which is the folder with all the files
     */
    @Override
    @NotNull
    public Path getModuleRoot() {
        return root;
    }

    @Override
    public Collection<String> listFiles(Predicate<String> excludePredicate) throws IOException {
        // A missing root, or one that is not a directory, yields an empty list rather than an
        // error.
        return Files.isDirectory(root) ?
            UpgradeCoreFileUtil.scanDirectory(root, excludePredicate) :
            Collections.emptyList();
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": " + getName();
    }

    @Override
    public void close() {
        // A checked failure from the close action is rethrown unchecked.
        this.close.unchecked().run();
    }
}
