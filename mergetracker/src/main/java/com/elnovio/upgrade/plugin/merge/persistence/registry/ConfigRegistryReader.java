/*
 * Loads a ConfigRegistry from a base.zip path and throws IOException when the archive cannot be
 * read.
 */
package com.elnovio.upgrade.plugin.merge.persistence.registry;

import com.elnovio.upgrade.registry.ConfigRegistry;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface ConfigRegistryReader {

	@NotNull
	ConfigRegistry load(Path baseZip) throws IOException;

}
