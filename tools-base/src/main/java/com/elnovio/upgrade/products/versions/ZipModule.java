package com.elnovio.upgrade.products.versions;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Path;

/**
 * Static factory holder; the private constructor prevents instances.
 */
public final class ZipModule {
    /**
     * Creates new {@link Module} backed by a file system opened over the zip file
     *
     * @param zip  zip file to load module from
     * @param path path to get zip module from
     * @param name name of the module
     * @return created instance of {@link Module}
     * @throws IOException when file system cannot be created
     */
    public static Module zipModule(Path zip, String path, String name) throws IOException {
        try {
            // Each call opens a new file system over the zip. The returned module owns it and
            // closes it in close().
            var fs = FileSystems.newFileSystem(zip, null);
            return new PathModule(fs.getPath(path), name, fs::close);
        } catch (FileSystemNotFoundException e) {
            // Only FileSystemNotFoundException becomes unchecked; other IOExceptions propagate as
            // declared.
            throw new RuntimeException("Could not load base module at " + zip);
        }
    }

    private ZipModule() { }
}
