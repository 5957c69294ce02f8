// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.xml.xsd.typeloader;

import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.TypeSystem;

public abstract class XSDTypeLoaderBase implements ITypeLoader {
  public abstract Object getSchema(String namespace);
  public static Object getSchemaFromXSDTypeLoaders(String namespace) { for (ITypeLoader loader : TypeSystem.getAllTypeLoaders()) { if (loader instanceof XSDTypeLoaderBase) { Object schema = ((XSDTypeLoaderBase) loader).getSchema(namespace); if (schema != null) return schema; } } return null; }
}
