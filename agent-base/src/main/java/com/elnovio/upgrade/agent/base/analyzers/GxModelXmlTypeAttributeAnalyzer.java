/*
 * Adds an xmlType attribute to GX include elements that have no model attribute, naming the XML
 * Schema type for the Gosu type given in their type attribute. The type is resolved by full name
 * and mapped by gosuToSchema: enums and typekey types become string, and everything else is looked
 * up in a static table filled at class load with built-in Java types plus entries from the current
 * release traits. A prefix for the schema namespace is found or declared on the root element
 * before the value prefix:localPart is written.
 */
package com.elnovio.upgrade.agent.base.analyzers;

import com.elnovio.upgrade.agent.base.analyzers.coercions.JavaTypes;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.agent.gosu.ReleaseTraits;
import com.elnovio.upgrade.common.analyzers.spi.Supports;
import com.elnovio.upgrade.common.protocol.GosuSourceKind;

import gw.api.financials.CurrencyAmount;
import gw.lang.Blob;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.xml.XMLUtilities;
import gw.xml.parser2.PLXMLNode;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

@Supports(GosuSourceKind.GX)
public class GxModelXmlTypeAttributeAnalyzer implements XMLUpgradeAnalyzer {
  private static final QName _simpleStringQname = new QName("http://www.w3.org/2001/XMLSchema", "string", "xs");
  private static final String _gxNamespace = "http://elnovio.com/gx";
  private static final QName _includeQName = new QName(_gxNamespace, "include");
  private static final QName _stringQName = new QName("http://www.w3.org/2001/XMLSchema", "string");

  public void upgrade(PLXMLNode node, GosuHost host) {
    if (!node.getQName().equals(_includeQName)) return;
    // Includes that already name a model are left unchanged.
    if (node.getAttributeValue("model") != null) return;

    String typeName = node.getAttributeValue("type");
    IType type = TypeSystem.getByFullName(typeName);
    QName qName = gosuToSchema(type);
    // A byte[] type is still resolved and mapped, but no attribute is written for it.
    if (!"byte[]".equals(node.getAttributeValue("type")))
      node.setAttributeValue("xmlType", qNameToString(node, qName));
  }

  private String declareNamespace(PLXMLNode node, String uri, String suggestedPrefix) {
    PLXMLNode root = (PLXMLNode) node.getRoot();
    // Reuses any root attribute whose value equals the namespace URI, taking the prefix from the
    // second part splitQName returns for its name; only when none matches is xmlns with the
    // suggested prefix added, so later includes in the same document reuse it.
    for (String attribute : root.getAttributes().keySet()) {
      if (root.getAttributeValue(attribute).equals(uri)) return XMLUtilities.splitQName(attribute)[1];
    }
    root.setAttributeValue("xmlns:" + suggestedPrefix, uri);
    return suggestedPrefix;
  }

  private String qNameToString(PLXMLNode node, QName qName) {
    String prefix = declareNamespace(node, qName.getNamespaceURI(), "xs");
    return qNameToString(prefix, qName.getLocalPart());
  }

  private static String qNameToString(String prefix, String localPart) {
    if (prefix == null)
      throw new IllegalArgumentException("Null prefix");
    if (localPart == null)
      throw new IllegalArgumentException("Null localPart");
    // An empty prefix means the default namespace, so the name is written without a colon;
    // otherwise xs and int give xs:int.
    if (prefix.equals(XMLConstants.DEFAULT_NS_PREFIX))
      return localPart;
    return prefix + ':' + localPart;
  }

  private static QName gosuToSchema(IType gosuType) {
    if (gosuType.isEnum()) return _simpleStringQname;
    return javaToSchema(gosuType);
  }

  private static QName javaToSchema(IType type) {
    // Typekey types are matched by name before the table lookup, so they need no entry.
    if (type.getName().startsWith("typekey.")) return _stringQName;
    String localPart = _typeMap.get(type);
    if (localPart == null) throw new IllegalStateException("Type without xmlType mapping " + type);
    return new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, localPart);
  }

  /**
   * Must stay above the static block: static initializers run in textual order, and the block
   * would otherwise see a null map.
   */
  private static Map<IType, String> _typeMap = new HashMap<IType, String>();

  static {
    map(JavaTypes.pBOOLEAN, "boolean");
    map(JavaTypes.pBYTE, "byte");
    map(BigDecimal.class, "decimal");
    map(JavaTypes.pDOUBLE, "double");
    map(JavaTypes.pFLOAT, "float");
    map(JavaTypes.pINT, "int");
    map(BigInteger.class, "integer");
    map(JavaTypes.pLONG, "long");
    map(JavaTypes.pSHORT, "short");
    map(JavaTypes.pBYTE.getArrayType(), "base64Binary");
    map(QName.class, "QName");
    map(JavaTypes.STRING, "string");
    map(Date.class, "dateTime");
    map(URI.class, "anyURI");
    map(CurrencyAmount.class, "string");
    map(Blob.class, "base64Binary");
    // Release-specific entries are applied after all the built-in ones.
    ReleaseTraits.Instance.get().collectGxTypeMapping(_typeMap);
  }

  private static void map(IType type, String localName) {
    // A primitive is also registered under its box type, so int and Integer both map to int.
    if (type.isPrimitive())
      map(TypeSystem.getBoxType(type), localName);
    _typeMap.put(type, localName);
  }

  private static void map(Class<?> clazz, String localName) {
    map(TypeSystem.get(clazz), localName);
  }
}
