/*
 * Reads the document template plugin from the platform plugin configuration under the name
 * IDocumentTemplateSource: one method asks whether it is enabled, the other fetches it and casts
 * it to IDocumentTemplateSource.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.pl.system.dependency.PLDependencies;

import gw.plugin.document.IDocumentTemplateSource;

public class PluginUtil {

    public static final String DOCUMENT_TEMPLATE_PLUGIN_NAME = "IDocumentTemplateSource";

    private PluginUtil() {
    }

    public static boolean isDocumentTemplatePluginEnabled() {
        return PLDependencies.getPluginConfig().isPluginEnabled(DOCUMENT_TEMPLATE_PLUGIN_NAME);
    }

    public static IDocumentTemplateSource getDocumentTemplatePlugin() {
        return (IDocumentTemplateSource) PLDependencies.getPluginConfig().getPlugin(DOCUMENT_TEMPLATE_PLUGIN_NAME);
    }
}
