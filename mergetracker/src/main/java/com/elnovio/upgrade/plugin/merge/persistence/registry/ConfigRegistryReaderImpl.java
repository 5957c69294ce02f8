/*
 * Builds a ConfigRegistry from the files.lst properties entry inside a zip, and falls back to the
 * empty registry when the zip or the entry is absent.
 */
package com.elnovio.upgrade.plugin.merge.persistence.registry;

import com.elnovio.upgrade.registry.ConfigRegistry;
import com.elnovio.upgrade.registry.ConfigRegistryImpl;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.jetbrains.annotations.NotNull;

public class ConfigRegistryReaderImpl implements ConfigRegistryReader {

	@Override
	@NotNull
	public ConfigRegistry load(Path baseZip) throws IOException {
		File file = baseZip.toFile();
		if(file.exists()) {
			ZipFile zipFile = new ZipFile(file);
			try {
				ZipEntry entry = zipFile.getEntry("files.lst");
				// An archive may store the entry with or without a leading "./", so both names are
				// tried.
				if (entry == null) {
					entry = zipFile.getEntry("./files.lst");
				}
				if (entry != null) {
					Properties properties = new Properties();
					properties.load(new InputStreamReader(zipFile.getInputStream(entry), StandardCharsets.UTF_8));
					return new ConfigRegistryImpl(properties);
				}
			} finally {
				// This also runs on the return inside the try, so the archive is closed whether or
				// not an entry was found.
				zipFile.close();
			}
		}
		return ConfigRegistry.EMPTY_REGISTRY;
	}

}
