/*
 * Supplies Properties loaded from etc/upgrade.properties under the tools install directory. It
 * returns an empty set when the file is absent.
 */
package com.elnovio.upgrade.cmdline;

import com.google.inject.Provider;
import com.elnovio.upgrade.cmdline.util.CodeLocationUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.inject.Inject;

import org.slf4j.LoggerFactory;

public class PropertiesProvider implements Provider<Properties> {

    private final CmdlineResourceBundle bundle;

    @Inject
    public PropertiesProvider(CmdlineResourceBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public Properties get() {
        Properties props = new Properties();
        try {
            // Walks three directory levels up from where the compiled tool classes live to reach
            // the install root.
            Path toolsPath = CodeLocationUtil.findCodeLocation(CommandLineToolBase.class)
                    .getParent()
                    .getParent()
                    .getParent();
            Path upgradeProperties = toolsPath.resolve("etc/upgrade.properties");

            // A missing file or a directory at this path is not an error; the empty Properties is
            // returned.
            if (Files.isRegularFile(upgradeProperties)) {
                try (InputStream in = Files.newInputStream(upgradeProperties)) {
                    props.load(in);
                }
            }
        } catch (IOException e) {
            // Read failures are only logged, so callers get whatever was loaded before the
            // failure, possibly nothing.
            LoggerFactory.getLogger(getClass()).error(bundle.message("cmdline.propertiesIOException", e));
        }
        return props;
    }
}
