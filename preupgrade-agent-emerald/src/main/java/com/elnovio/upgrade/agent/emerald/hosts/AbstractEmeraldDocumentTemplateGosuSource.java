/*
 * Collects one GosuHost per local document template whose MIME type a subclass accepts. When the
 * IDocumentTemplateSource plugin is enabled, the configured plugin object is unwrapped through two
 * dynamic-proxy layers to reach the real template source. Its local descriptors are then listed by
 * reflective call, and subclasses both filter the descriptors and build the concrete host. If the
 * plugin is disabled, the result is an empty list.
 */
package com.elnovio.upgrade.agent.emerald.hosts;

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

public abstract class AbstractEmeraldDocumentTemplateGosuSource implements GosuHostsSource {

  /**
   * Nothing is cached here; every collectHosts call re-reads the plugin and its descriptors.
   */
  @Override
  public void refresh() {
  }

  @Override
  public List<GosuHost> collectHosts() throws Exception {
    List<GosuHost> hosts = new ArrayList<GosuHost>();
    PluginConfig pluginConfig = PLDependencies.getPluginConfig();
    if (pluginConfig.isPluginEnabled("IDocumentTemplateSource")) {
      IDocumentTemplateSource localDocumentTemplateSource = (IDocumentTemplateSource) pluginConfig.getPlugin("IDocumentTemplateSource");
      IDocumentTemplateSource gosuTemplateSource = extractUnderlyingDocumentTemplateSource(localDocumentTemplateSource);
      // The ILocale argument is passed as null.
      List<XMLDocumentTemplateDescriptor> descriptors =
        Reflection.invoke(gosuTemplateSource, "getLocalTemplateDescriptors", List.class, ILocale.class, null);
      for (XMLDocumentTemplateDescriptor descriptor : descriptors) {
        // Descriptors that fail the subclass filter are skipped silently.
        if (isSupportedMimeType(descriptor.getMimeType())) {
          hosts.add(createDocumentTemplateGosuHost(gosuTemplateSource, descriptor));
        }
      }
    }
    return hosts;
  }

  protected abstract boolean isSupportedMimeType(String mimeType);

  protected abstract GosuHost createDocumentTemplateGosuHost(IDocumentTemplateSource gosuTemplateSource,
                                                             XMLDocumentTemplateDescriptor descriptor);

  /**
   * Both objects must be java.lang.reflect.Proxy instances, or Proxy.getInvocationHandler throws
   * IllegalArgumentException. The outer handler keeps the inner proxy in the field "val$plugin",
   * and the inner handler keeps the implementation in "_impl".
   */
  private IDocumentTemplateSource extractUnderlyingDocumentTemplateSource(IDocumentTemplateSource localDocumentTemplateSource) {
    InvocationHandler sourceHandler = Proxy.getInvocationHandler(localDocumentTemplateSource);
    Object plugin = Reflection.readField(sourceHandler, "val$plugin");
    InvocationHandler pluginHandler = Proxy.getInvocationHandler(plugin);
    return (IDocumentTemplateSource) Reflection.readField(pluginHandler, "_impl");
  }

}
