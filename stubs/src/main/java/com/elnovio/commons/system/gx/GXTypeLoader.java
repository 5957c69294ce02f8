// Stand-in for the host platform (not available to this project): a host class the agent uses.
package com.elnovio.commons.system.gx;

import gw.lang.reflect.ITypeLoader;
import java.util.List;
import gw.internal.xml.xsd.typeprovider.XmlSchemaResourceTypeLoaderBase;

public abstract class GXTypeLoader extends XmlSchemaResourceTypeLoaderBase {
  public abstract List<GXModellerXMLModel> getAllGXModels();
}
