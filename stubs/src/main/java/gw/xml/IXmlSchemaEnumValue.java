// Stand-in for the host platform (not available to this project): the type of the values of an
// XML schema enumeration (the agent tests whether a type is one of them).
package gw.xml;

public interface IXmlSchemaEnumValue {
}
