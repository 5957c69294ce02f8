// Stand-in for the host platform (not available to this project): a host class the agent uses.
package gw.internal.xml.xsd.typeprovider;

public abstract class XmlSchemaResourceTypeLoader extends XmlSchemaResourceTypeLoaderBase {
}
