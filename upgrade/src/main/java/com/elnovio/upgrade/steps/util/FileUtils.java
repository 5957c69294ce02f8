/*
 * File helpers for upgrade steps: resolving a target path inside a module, testing for the
 * customer configuration module, and copying a classpath resource to a path. The copy opens the
 * resource through the thread's context class loader and creates missing parent directories. It
 * overwrites any existing file and closes the stream afterwards.
 */
package com.elnovio.upgrade.steps.util;

import com.elnovio.upgrade.products.versions.Module;

import io.vavr.control.Option;
import io.vavr.control.Try;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static Path ensureFileExists(final Module module, final String folder, final String filename) {
        return ensureFileExists(filename, destinationPathIn(module, folder, filename));
    }

    public static Path ensureFileExists(final String sourcePath, final Path targetPath) {
        // Try.get rethrows the failure, so a missing resource ("Resource not found: ...") or an
        // I/O error reaches the caller.
        return Try.withResources(() -> openResource(sourcePath))
                .of(resourceStream -> copyStreamToFile(resourceStream, targetPath))
                .get();
    }

    public static boolean isCustomerConfiguration(final Module module) {
        // Compared by exact module name, so only a module named "configuration" qualifies.
        return "configuration".equals(module.getName());
    }

    private static InputStream openResource(final String resourcePath) {
        return Option.of(Thread.currentThread().getContextClassLoader().getResourceAsStream(resourcePath))
                .getOrElseThrow(() -> new RuntimeException("Resource not found: " + resourcePath));
    }

    public static Path destinationPathIn(final Module module, final String pathInElnovioApplication, final String path) {
        // Example: folder "gsrc/x" and name "Foo.gsx" give <module>/gsrc/x/Foo.gsx.
        return module.resolve(pathInElnovioApplication).resolve(path);
    }

    private static Path copyStreamToFile(final InputStream resourceStream, final Path targetPath) throws IOException {
        Files.copy(resourceStream, ensureParentDirectory(targetPath), StandardCopyOption.REPLACE_EXISTING);
        return targetPath;
    }

    private static Path ensureParentDirectory(final Path path) throws IOException {
        Files.createDirectories(path.getParent());
        return path;
    }
}
