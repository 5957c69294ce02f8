// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.xml.ws.typeprovider;

import gw.lang.reflect.ITypeLoader;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoaderBase;

public abstract class WsdlTypeLoader extends XmlSchemaResourceTypeLoaderBase {
}
