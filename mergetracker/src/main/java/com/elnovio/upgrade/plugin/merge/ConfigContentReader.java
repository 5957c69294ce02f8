package com.elnovio.upgrade.plugin.merge;

import java.io.IOException;

public interface ConfigContentReader {

    /**
     * Content of the location after its stacking rule is applied.
     */
    byte[] readEffectiveContent(ConfigFileLocation location) throws IOException;

    /**
     * Reads the effective content of the location of each version, together with the merge type.
     * @param locations locations of the element in each version
     */
    VersionedContent read(Locations locations);

}
