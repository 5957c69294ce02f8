// Stand-in for the host platform (not available to this project): makes each element's node as an instance of the
// class named after the element (capitalized, plus the class suffix) in the first package that has
// one; elements without such a class become plain PLXMLNodes.
package gw.xml;

import gw.xml.parser2.PLXMLNode;
import org.xml.sax.Attributes;

import javax.xml.namespace.QName;

public class ReflectiveXMLNodeFactory implements XMLNodeFactory<AbstractXMLNode> {
  private final String[] _packages;
  private String _classSuffix = "";

  public ReflectiveXMLNodeFactory(String[] packages) {
    _packages = packages;
  }

  public void setClassSuffix(String classSuffix) {
    _classSuffix = classSuffix;
  }

  public AbstractXMLNode createNode(QName qname, AbstractXMLNode parent, Attributes attributes) {
    String local = qname.getLocalPart();
    String simpleName = Character.toUpperCase(local.charAt(0)) + local.substring(1) + _classSuffix;
    for (String pkg : _packages) {
      try {
        Class<?> cls = Class.forName(pkg + "." + simpleName, true, getClass().getClassLoader());
        return (AbstractXMLNode) cls.getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
        // try the next package
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    return new PLXMLNode(qname);
  }
}
