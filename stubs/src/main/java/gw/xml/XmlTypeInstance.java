// Stand-in for the host platform (not available to this project): an instance of an untyped XML
// schema type.
package gw.xml;

public class XmlTypeInstance extends XmlBase {
}
