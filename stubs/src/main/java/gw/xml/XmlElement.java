// Stand-in for the host platform (not available to this project): an untyped XML element.
package gw.xml;

public class XmlElement extends XmlBase {
}
