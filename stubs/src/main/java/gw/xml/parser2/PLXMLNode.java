// Stand-in for the host platform (not available to this project): an XML element as the host's parser reads it:
// name, attributes in document order, text, children and where it was read; writeTo serializes it.
package gw.xml.parser2;

import gw.xml.AbstractXMLNode;
import gw.xml.FileNameAndLineNumber;
import gw.xml.IXMLNodeFormat;

import javax.xml.namespace.QName;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PLXMLNode extends AbstractXMLNode implements Cloneable {
  private QName _qname;
  private LinkedHashMap<String, String> _attributes = new LinkedHashMap<String, String>();
  private List<PLXMLNode> _children = new ArrayList<PLXMLNode>();
  private PLXMLNode _parent;
  private String _text;
  private boolean _commented;
  private FileNameAndLineNumber _location = new FileNameAndLineNumber(null, 0);

  public PLXMLNode() {
  }

  public PLXMLNode(String elementName) {
    this(new QName(elementName));
  }

  public PLXMLNode(QName qname) {
    _qname = qname;
  }

  public void setQName(QName qname) { _qname = qname; }
  public QName getQName() { return _qname; }
  public String getElementName() { return _qname.getLocalPart(); }

  public Map<String, String> getAttributes() { return _attributes; }
  public String getAttributeValue(String name) { return _attributes.get(name); }
  public void setAttributeValue(String name, String value) { _attributes.put(name, value); }
  public void removeAttributeValue(String name) { _attributes.remove(name); }

  public List<PLXMLNode> getChildren() { return _children; }

  public void addChild(PLXMLNode child) {
    child._parent = this;
    _children.add(child);
  }

  public PLXMLNode getParent() { return _parent; }

  public PLXMLNode getRoot() {
    PLXMLNode node = this;
    while (node._parent != null) {
      node = node._parent;
    }
    return node;
  }

  public String getText() { return _text; }
  public void setText(String text) { _text = text; }
  public boolean isCommented() { return _commented; }
  public void setCommented(boolean commented) { _commented = commented; }
  public FileNameAndLineNumber getLocation() { return _location; }
  public void setLocation(FileNameAndLineNumber location) { _location = location; }

  /** A deep copy, without a parent. */
  public PLXMLNode clone() {
    try {
      PLXMLNode copy = (PLXMLNode) super.clone();
      copy._parent = null;
      copy._attributes = new LinkedHashMap<String, String>(_attributes);
      copy._children = new ArrayList<PLXMLNode>();
      for (PLXMLNode child : _children) {
        copy.addChild(child.clone());
      }
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public void writeTo(File file, IXMLNodeFormat format) throws IOException {
    try (OutputStream out = new FileOutputStream(file)) {
      writeTo(out, format);
    }
  }

  public void writeTo(OutputStream out, IXMLNodeFormat format) throws IOException {
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    writer.write("<?xml version=\"1.0\"?>\n");
    StringWriter tree = new StringWriter();
    write(tree, format, "");
    // the root element's line break is not written: what follows the root is the file's own
    writer.write(tree.toString(), 0, tree.getBuffer().length() - 1);
    writer.flush();
  }

  public String asUTFString() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      writeTo(out, IXMLNodeFormat.DEFAULT);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  private void write(Writer w, IXMLNodeFormat format, String indent) throws IOException {
    w.write(indent + (_commented ? "<!--<" : "<") + qualifiedName());
    boolean perLine = format.isAttributePerLine() && _attributes.size() > 1;
    for (Map.Entry<String, String> attr : _attributes.entrySet()) {
      w.write(perLine ? "\n" + indent + "  " : " ");
      w.write(attr.getKey() + "=\"" + escape(attr.getValue(), true) + "\"");
    }
    if (_children.isEmpty() && _text == null) {
      w.write(_commented ? "/>-->\n" : "/>\n");
      return;
    }
    w.write(">");
    if (_text != null) {
      w.write(escape(_text, false));
    }
    if (!_children.isEmpty()) {
      w.write("\n");
      for (PLXMLNode child : _children) {
        child.write(w, format, indent + "  ");
      }
      w.write(indent);
    }
    w.write("</" + qualifiedName() + (_commented ? ">-->\n" : ">\n"));
  }

  private String qualifiedName() {
    return _qname.getPrefix().isEmpty() ? _qname.getLocalPart() : _qname.getPrefix() + ":" + _qname.getLocalPart();
  }

  private static String escape(String s, boolean attribute) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append(attribute ? "&quot;" : "\""); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public String toString() {
    return "<" + qualifiedName() + " " + _attributes + ">";
  }
}
