// Stand-in for the host platform (not available to this project): how PLXMLNode.writeTo lays out a document.
package gw.xml;

public interface IXMLNodeFormat {
  /** Attributes on the element's line. */
  IXMLNodeFormat DEFAULT = () -> false;
  /** Each attribute of an element with several on its own line, so a change shows as one line in a diff. */
  IXMLNodeFormat DIFF_FRIENDLY = () -> true;

  boolean isAttributePerLine();
}
