// Stand-in for the host platform (not available to this project): a host type the agent uses.
package gw.xml.parser2;

public interface XMLAttributeDeclaration<T> {
  String getAttributeName();
  String getSubType();
}
