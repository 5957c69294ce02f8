/*
 * Collects one host per local template descriptor from the IDocumentTemplateSource plugin. When
 * that plugin is disabled, it returns an empty list. The configured plugin is a proxy around
 * another proxy; unwrapping both reaches the implementation, whose getLocalTemplateDescriptors is
 * then invoked reflectively. Subclasses decide which mime types qualify and which host class to
 * build.
 */
package com.elnovio.upgrade.agent.ferrite.hosts;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.integration.plugins.PluginConfig;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.base.hosts.GosuHostsSource;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.i18n.ILocale;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFerriteDocumentTemplateGosuSource implements GosuHostsSource {

    /**
     * No cached state: each collectHosts call reads the plugin configuration afresh.
     */
    @Override
    public void refresh() {
        // nothing
    }

    @Override
    public List<GosuHost> collectHosts() throws Exception {
        List<GosuHost> hosts = new ArrayList<GosuHost>();

        PluginConfig pluginConfig = PLDependencies.getPluginConfig();
        if (pluginConfig.isPluginEnabled("IDocumentTemplateSource")) {
            IDocumentTemplateSource localDocumentTemplateSource = (IDocumentTemplateSource) pluginConfig.getPlugin("IDocumentTemplateSource");
            IDocumentTemplateSource gosuTemplateSource = extractUnderlyingDocumentTemplateSource(localDocumentTemplateSource);

            // Invoked with a single ILocale parameter passed as null.
            List<XMLDocumentTemplateDescriptor> descriptors = Reflection.invoke(gosuTemplateSource, "getLocalTemplateDescriptors",
                    List.class, ILocale.class, null);

            for (XMLDocumentTemplateDescriptor descriptor : descriptors) {
                // Descriptors whose mime type the subclass rejects are skipped, not reported.
                if (isSupportedMimeType(descriptor.getMimeType())) {
                    hosts.add(createDocumentTemplateGosuHost(gosuTemplateSource, descriptor));
                }
            }
        }
        return hosts;
    }

    protected abstract boolean isSupportedMimeType(String mimeType);

    protected abstract GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource, XMLDocumentTemplateDescriptor descriptor);

    /**
     * Peels two proxy layers. The outer handler keeps the inner plugin in a field named
     * val$plugin, and the inner handler keeps the implementation in _impl.
     * Proxy.getInvocationHandler throws IllegalArgumentException if either object is not a proxy
     * instance.
     */
    private IDocumentTemplateSource extractUnderlyingDocumentTemplateSource(IDocumentTemplateSource localDocumentTemplateSource) {
        InvocationHandler templateSourceHandler = Proxy.getInvocationHandler(localDocumentTemplateSource);

        Object plugin = Reflection.readField(templateSourceHandler, "val$plugin");
        InvocationHandler pluginHandler = Proxy.getInvocationHandler(plugin);

        return Reflection.readField(pluginHandler, "_impl", IDocumentTemplateSource.class);
    }
}
