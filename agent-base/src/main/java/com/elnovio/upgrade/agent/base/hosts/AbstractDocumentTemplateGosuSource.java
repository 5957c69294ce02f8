/*
 * Collects one Gosu host per document template whose MIME type a subclass supports, using the
 * configured document template plugin. The plugin is reached through two layers of dynamic proxies
 * to get its implementation. Subclasses supply the MIME type filter and the host construction.
 * Parser traits for the current release are fetched once at construction.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.agent.base.PluginUtil;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.reflect.Reflection;

import gw.plugin.document.IDocumentTemplateDescriptor;
import gw.plugin.document.IDocumentTemplateSource;
import gw.plugin.document.impl.XMLDocumentTemplateDescriptor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds Gosu programs in Document Templates
 */
public abstract class AbstractDocumentTemplateGosuSource implements GosuHostsSource {

  protected final ProgramParserTraits _programParserTraits;

  protected AbstractDocumentTemplateGosuSource() {
    _programParserTraits = ReleaseTraits.Instance.get().getProgramParserTraits();
  }

  public void refresh() {
    // Do nothing.
  }

  public List<GosuHost> collectHosts() throws Exception {
    final List<GosuHost> hosts = new ArrayList<GosuHost>();
    // If the document template plugin is disabled, an empty list is returned.
    if (PluginUtil.isDocumentTemplatePluginEnabled()) {
      final IDocumentTemplateSource gosuTemplateSource =
          extractUnderlyingDocumentTemplateSource(PluginUtil.getDocumentTemplatePlugin());
      // Every template is requested from the unwrapped source, and each is then filtered by MIME
      // type below.
      final IDocumentTemplateDescriptor[] descriptors = gosuTemplateSource.getDocumentTemplates(null, new HashMap(), -1);
      for (final IDocumentTemplateDescriptor desc : descriptors) {
          final String mimeType = desc.getMimeType();
          if (isSupportedMimeType(mimeType)) {
              // Each supported descriptor is cast to XMLDocumentTemplateDescriptor, so a
              // descriptor of another class would fail here with a ClassCastException.
              hosts.add(createDocumentTemplateGosuHost(gosuTemplateSource, (XMLDocumentTemplateDescriptor) desc));
          }
      }
    }
    return hosts;
  }

    protected abstract GosuHost createDocumentTemplateGosuHost(final IDocumentTemplateSource gosuTemplateSource, final XMLDocumentTemplateDescriptor xmlDesc);

    protected abstract boolean isSupportedMimeType(final String mimeType);

    protected IDocumentTemplateSource extractUnderlyingDocumentTemplateSource(final IDocumentTemplateSource localDocumentTemplateSource) {
    final InvocationHandler sourceHandler = Proxy.getInvocationHandler(localDocumentTemplateSource);
    // The local source is a proxy whose handler holds the plugin, itself a proxy. The
    // implementation is read from that second handler's _impl field.
    final Object plugin = Reflection.readField(sourceHandler, "_plugin"); // Always a proxy
    final InvocationHandler pluginHandler = Proxy.getInvocationHandler(plugin);
    return (IDocumentTemplateSource) Reflection.readField(pluginHandler, "_impl");
  }
  
}
