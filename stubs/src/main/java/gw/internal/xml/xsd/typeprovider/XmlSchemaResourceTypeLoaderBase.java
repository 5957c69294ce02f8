// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.xml.xsd.typeprovider;

import gw.lang.reflect.ITypeLoader;

public abstract class XmlSchemaResourceTypeLoaderBase implements ITypeLoader {
  public abstract Object getSchemaForNamespace(String namespace);
}
