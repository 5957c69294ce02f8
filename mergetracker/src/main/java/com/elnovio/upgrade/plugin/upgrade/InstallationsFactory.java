/*
 * Builds an Installations pair for a project path. The target comes from the path itself and the
 * source from a directory derived from the target's root. If that directory is absent, the result
 * is empty. If it exists but holds a different product or a newer version, creation fails.
 */
package com.elnovio.upgrade.plugin.upgrade;

import com.google.common.base.Preconditions;
import com.elnovio.upgrade.common.util.UpgradeCommonConstants;
import com.elnovio.upgrade.products.versions.Installation;
import com.elnovio.upgrade.products.versions.InstallationFactory;

import io.vavr.control.Option;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class InstallationsFactory {
    @NotNull
    private final InstallationFactory factory;

    @Inject
    public InstallationsFactory(@NotNull InstallationFactory factory) {
        this.factory = factory;
    }

    public Option<Installations> create(@NotNull Path basePath) {
        Installation target = factory.create(basePath);
        return findSource(target)
                .map(factory::create)
                .peek(source -> validate(target, source))
                .map(source -> Installations.fromTargetAndSource(target, source));
    }

    private static Option<Path> findSource(Installation target) {
        // A null root, or a derived path that is not an existing directory, yields an empty
        // Option.
        return Option.of(target.getRoot())
                .map(UpgradeCommonConstants::tempPath)
                .filter(Files::isDirectory);
    }

    private static void validate(Installation target, Installation source) {
        // Guava checkArgument throws IllegalArgumentException, which escapes create through peek.
        Preconditions.checkArgument(target.product() == source.product(),
                "Installation %s product differs from installation %s", source, target);
        Preconditions.checkArgument(target.version().compareTo(source.version()) >= 0,
                "Installation %s is not a valid base for installation %s", source, target);
    }
}
