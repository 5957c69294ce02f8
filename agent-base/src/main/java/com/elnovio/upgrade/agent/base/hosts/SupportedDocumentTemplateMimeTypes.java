/*
 * Reads a plugin registry file as text and collects every entry name whose value mentions
 * GosuDocumentProductionImpl, so isMimeTypeSupported can answer by set lookup. When the document
 * template plugin is disabled, the public constructor leaves the set empty and every query returns
 * false.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.upgrade.agent.base.PluginUtil;

import gw.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportedDocumentTemplateMimeTypes {
    private Set<String> _supportedMimeTypes;

    /**
     * Group 1 is the name and group 2 the value, with an optional newline and whitespace between
     * them; for name="application/pdf" followed by value="x.GosuDocumentProductionImpl",
     * application/pdf is collected.
     */
    private static final Pattern PATTERN = Pattern.compile("name=\"(.+)\"[\n]?\\s+value=\"(.+)\"");

    private static final String SUPPORTED_RENDERER = "GosuDocumentProductionImpl";

    public SupportedDocumentTemplateMimeTypes(String  registryFileName) {

        if (PluginUtil.isDocumentTemplatePluginEnabled()) {
            init(getPluginRegistryFile(registryFileName));
        } else {
            _supportedMimeTypes = Collections.emptySet();
        }

    }

    /**
     * Reads the given file directly, without checking whether the plugin is enabled.
     */
    SupportedDocumentTemplateMimeTypes(File registryFile) {
        init(registryFile);
    }

    private void init(File registryFile) {
        _supportedMimeTypes = initMimeTypes(readRegistryFileContent(registryFile));
    }
    private Set<String> initMimeTypes(String fileContent) {
        Set<String> result = new HashSet<String>();
        Matcher matcher = PATTERN.matcher(fileContent);
        while(matcher.find()) {
            // A substring test, so any value containing the renderer name qualifies.
            if (matcher.group(2).contains(SUPPORTED_RENDERER)) {
                result.add(matcher.group(1));
            }
        }
        return result;
    }

    private String readRegistryFileContent(File configFile) {
        try {
            return StreamUtil.getContent(new InputStreamReader(new FileInputStream(configFile)));
        } catch (IOException e) {
            // A missing or unreadable file makes construction fail with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    private File getPluginRegistryFile(String registryFileName) {
        return PLConfigResourceKeys.PLUGIN_REGISTRY_DIR.getDir().getFile(registryFileName);
    }

    public boolean isMimeTypeSupported(String mimeType) {
        return _supportedMimeTypes.contains(mimeType);
    }
}
