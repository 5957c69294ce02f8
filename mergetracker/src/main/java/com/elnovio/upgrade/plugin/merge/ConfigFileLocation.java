/*
 * Immutable description of where a configuration file lives: a relative path, normalized once,
 * resolved against a stack of modules whose first element is the top, plus a stacking mode telling
 * readers how to combine the modules. Equality and hashing use the modules and path only, so two
 * locations differing only in stacking are equal.
 */
package com.elnovio.upgrade.plugin.merge;

import com.elnovio.upgrade.products.versions.Module;
import com.elnovio.upgrade.util.PathUtils;

import io.vavr.collection.List;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class ConfigFileLocation {

    // module stack, top module first
    @NotNull private final Seq<Module> modules;

    // path relative to the module
    @NotNull private final String path;

    @NotNull private final Stacking stacking;

    public ConfigFileLocation(@NotNull String path, @NotNull Stacking stacking, Module... modules) {
        this(path, stacking, List.of(modules));
    }

    public ConfigFileLocation(@NotNull String path, @NotNull Stacking stacking, @NotNull Iterable<? extends Module> modules) {
        this.path = PathUtils.normalize(path);
        this.stacking = stacking;
        this.modules = List.ofAll(modules);
    }

    /**
     * Returns a new location with the given modules added below the existing ones, keeping path
     * and stacking.
     */
    ConfigFileLocation appendModules(Iterable<Module> modules) {
        return new ConfigFileLocation(path, stacking, this.modules.appendAll(modules));
    }

    public Option<Module> topModule() {
        return modules.headOption();
    }

    @NotNull
    Seq<Module> getModulesStack() {
        return modules;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public Stacking getStacking() {
        return stacking;
    }

    /**
     * Empty when the stack is empty; otherwise the path resolved against the top module only.
     */
    public Option<Path> resolvePath() {
        return topModule().map(module -> module.resolve(path));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigFileLocation that = (ConfigFileLocation) o;
        return modules.equals(that.modules) &&
                path.equals(that.path);
    }

    @Override
    public int hashCode() {
        int result = modules.hashCode();
        result = 31 * result + path.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Renders the path followed by the modules in parentheses, comma separated.
        return path + modules.mkString("(", ",", ")");
    }

}
