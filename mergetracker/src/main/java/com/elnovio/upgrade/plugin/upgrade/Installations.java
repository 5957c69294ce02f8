/*
 * Pairs the target installation with the source it upgrades from and decides whether that step
 * crosses a major version.
 */
package com.elnovio.upgrade.plugin.upgrade;

import com.elnovio.upgrade.common.version.Version;
import com.elnovio.upgrade.products.versions.Installation;

import org.jetbrains.annotations.NotNull;

public final class Installations {
    @NotNull
    private final Installation target;
    @NotNull
    private final Installation source;

    /**
     * The only way to build an instance; the arguments are passed through unchecked.
     */
    public static Installations fromTargetAndSource(Installation target, Installation source) {
        return new Installations(target, source);
    }

    private Installations(@NotNull Installation target, @NotNull Installation source) {
        this.target = target;
        this.source = source;
    }

    @NotNull
    public Installation target() {
        return target;
    }

    @NotNull
    public Installation source() {
        return source;
    }

    public boolean isMajorUpgrade() {
        Version currentVersion = target().version();
        Version previousVersion = source().version();
        // Only the major parts are compared: target 10.x over source 9.x is major, while 10.2 over
        // 10.0 is not.
        return currentVersion.major() > previousVersion.major();
    }
}
