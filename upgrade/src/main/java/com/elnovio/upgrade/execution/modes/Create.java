/*
 * Temp strategy that copies the source configuration on populate; cleanup refuses, with a
 * displayable error, when the temp tree already holds files.
 */
package com.elnovio.upgrade.execution.modes;

import com.elnovio.upgrade.common.exception.DisplayableException;
import com.elnovio.upgrade.execution.TempStrategy;
import com.elnovio.upgrade.products.versions.Installation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import javax.inject.Inject;

final class Create implements TempStrategy {

    private final ConfigurationFileUtils fileUtils;

    @Inject
    Create(ConfigurationFileUtils fileUtils) {
        this.fileUtils = fileUtils;
    }

    @Override
    public void cleanup(Installation temp) {
        if (upgradedAlready(temp)) {
            throw new DisplayableException("cmdline.upgrade.completedAlready");
        }
        fileUtils.deleteTemp(temp.getRoot());
    }

    @Override
    public void populate(Installation temp) {
        fileUtils.copySourceConfig(temp.getRoot());
    }

    private static boolean upgradedAlready(Installation temp) {
        // Walking covers every depth, so one regular file anywhere counts while empty directories
        // do not; a missing root throws IOException, read as false, and deleteTemp then skips it.
        try (Stream<Path> files = Files.walk(temp.getRoot())) {
            return files.anyMatch(Files::isRegularFile);
        } catch (IOException e) {
            return false;
        }
    }
}
