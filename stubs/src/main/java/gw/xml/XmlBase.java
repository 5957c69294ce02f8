// Stand-in for the host platform (not available to this project): the base of the host's XML
// objects (elements and type instances); the agent reads its properties by name.
package gw.xml;

public class XmlBase {
}
