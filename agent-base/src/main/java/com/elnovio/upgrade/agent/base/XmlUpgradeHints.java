/*
 * Collects hint and error records for one upgrade step into an XML document whose root is
 * UpgradeHints. An existing file is loaded at construction, so records written by earlier steps
 * are kept. startFile must be called before hint or error, because each record stores the current
 * file path relative to the module root. write saves the tree only if something was added or
 * changed. Hint and Error records that differ only in their step attribute are merged: the current
 * step name is appended to the existing element's comma-separated step list instead of adding a
 * duplicate element.
 */
package com.elnovio.upgrade.agent.base;

import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.UpgradeHints;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.PLXMLParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XmlUpgradeHints implements UpgradeHints {
  private static final String ROOT_ELEMENT_NAME = "UpgradeHints";
  private static final String HINT_ELEMENT_NAME = "Hint";
  private static final String ERROR_ELEMENT_NAME = "Error";
  private static final Collection<String> COALESCABLE_ELEMENTS = Arrays.asList(HINT_ELEMENT_NAME, ERROR_ELEMENT_NAME);

  private static final String STEP_ATTRIBUTE_NAME = "step";
  private static final String FILE_ATTRIBUTE_NAME = "file";
  private static final String MESSAGE_ATTRIBUTE_NAME = "message";

  private static final String STEP_NAME_SEPARATOR = ",";

  private final String _stepName;
  private final File _documentFile;
  private final URI _moduleRootURI;
  private final PLXMLNode _rootNode;

  /**
   * Null until startFile is first called. hint and error throw IllegalStateException while it is
   * null.
   */
  private String _currentFilePath;
  /**
   * Set only in addOrUpdateRootChildNode. If only known records are repeated for a step that is
   * already listed, it stays false and write leaves the file untouched.
   */
  private boolean _documentWasModified;

  /**
   * Maps each node's serialized form, with the step attribute removed, to the node in the tree. It
   * holds both loaded and newly added records, so merging works across runs and within one run.
   */
  private final Map<String, PLXMLNode> _existingNodes = new HashMap<String, PLXMLNode>();

  XmlUpgradeHints(String stepName, File file, File moduleRoot) {
    _stepName = stepName;
    _documentFile = file;
    _moduleRootURI = getURI(moduleRoot);

    // An existing file whose root element is not UpgradeHints is rejected instead of being
    // overwritten.
    if (file.exists()) {
      _rootNode = PLXMLParser.parseFile(file, Collections.emptyList());
      if (!ROOT_ELEMENT_NAME.equals(_rootNode.getElementName())) {
        throw new IllegalStateException("existing file is not a valid UpgradeHints XML document: " + file);
      }

      // Only Hint and Error children are indexed. Any other child stays in the tree and is written
      // back, but it never takes part in merging.
      for (PLXMLNode rootChildNode : _rootNode.getChildren()) {
        if (isCoalescable(rootChildNode)) {
          _existingNodes.put(keyForCoalescableNode(rootChildNode), rootChildNode);
        }
      }
    } else {
      _rootNode = new PLXMLNode(ROOT_ELEMENT_NAME);
    }
  }

  public void write() throws IOException {
    if (_documentWasModified) {
      // Missing parent directories are created first. IOException is thrown if that fails.
      if (!_documentFile.getParentFile().exists() && !_documentFile.getParentFile().mkdirs()) {
        throw new IOException("cannot create parent directories: " + _documentFile.getParentFile());
      }

      _rootNode.writeTo(_documentFile, IXMLNodeFormat.DEFAULT);
    }
  }

  public void startFile(File file) {
    // Both sides are canonical URIs. A module root /m and a file /m/src/A.gs give "src/A.gs". A
    // file outside the root is not relativized, so its full path is stored.
    _currentFilePath = _moduleRootURI.relativize(getURI(file)).getPath();
  }

  public void hint(String message, String text) {
    // The span covers the whole text, so prefixOf and suffixOf both see empty context.
    hint(message, text, new Span(0, text.length()));
  }

  /**
   * The null checks run before the startFile check, so a null argument is reported even before any
   * file is started.
   */
  public void hint(String message, String text, Span span) {
    if (text == null) {
      throw new NullPointerException("text is null");
    }
    if (span == null) {
      throw new NullPointerException("span is null");
    }
    if (message == null) {
      throw new NullPointerException("message is null");
    }

    if (_currentFilePath == null) {
      throw new IllegalStateException("startFile() not called yet");
    }

    PLXMLNode node = new PLXMLNode(HINT_ELEMENT_NAME);
    node.setAttributeValue(STEP_ATTRIBUTE_NAME, _stepName);
    node.setAttributeValue(FILE_ATTRIBUTE_NAME, _currentFilePath);
    node.setAttributeValue(MESSAGE_ATTRIBUTE_NAME, XmlUtil.sanitize(message));

    PLXMLNode prefixNode = new PLXMLNode("Prefix");
    prefixNode.setText(XmlUtil.sanitize(prefixOf(text, span)));
    node.addChild(prefixNode);

    PLXMLNode spanNode = new PLXMLNode("Span");
    // Throws if the span lies outside text.
    spanNode.setText(XmlUtil.sanitize(text.substring(span.getStart(), span.getEnd())));
    node.addChild(spanNode);

    PLXMLNode suffixNode = new PLXMLNode("Suffix");
    suffixNode.setText(XmlUtil.sanitize(suffixOf(text, span)));
    node.addChild(suffixNode);

    addOrUpdateRootChildNode(node);
  }

  /**
   * Walks back from the span start to the second newline found, and returns the start of the
   * span's line plus one full preceding line. For "a\nbb\ncc X" with the span at X (offset 8), the
   * '\n' at 4 sets the flag and the '\n' at 1 returns substring(2, 8) = "bb\ncc ". With fewer than
   * two newlines, everything before the span is returned, or null if that is empty.
   */
  private static String prefixOf(String text, Span span) {
    boolean passedNewline = false;
    for (int i = span.getStart() - 1; i >= 0; i--) {
      char c = text.charAt(i);

      if (passedNewline && c == '\n') {
        return text.substring(i + 1, span.getStart());
      }
      if (!passedNewline && c == '\n') {
        passedNewline = true;
      }
    }

    return emptyToNull(text.substring(0, span.getStart()));
  }

  /**
   * Walks forward from the span end and stops at the first '\r' or '\n' after one '\n' has been
   * passed, which gives the rest of the line plus the next line. For "X y\nzz\nw" with span (0,1),
   * the result is " y\nzz". A '\r' before the first '\n' does not stop the walk.
   */
  private static String suffixOf(String text, Span span) {
    boolean passedNewline = false;
    for (int i = span.getEnd(); i < text.length(); i++) {
      char c = text.charAt(i);

      if (passedNewline && (c == '\r' || c == '\n')) {
        return text.substring(span.getEnd(), i);
      }
      if (!passedNewline && c == '\n') {
        passedNewline = true;
      }
    }

    return emptyToNull(text.substring(span.getEnd()));
  }

  public void error(String message) {
    error(message, null);
  }

  /**
   * cause is optional. When present, its stack trace becomes the element text, and that text also
   * becomes part of the merge key.
   */
  public void error(String message, Exception cause) {
    if (message == null) {
      throw new NullPointerException("message is null");
    }

    if (_currentFilePath == null) {
      throw new IllegalStateException("startFile() not called yet");
    }

    PLXMLNode node = new PLXMLNode(ERROR_ELEMENT_NAME);
    node.setAttributeValue(STEP_ATTRIBUTE_NAME, _stepName);
    node.setAttributeValue(FILE_ATTRIBUTE_NAME, _currentFilePath);
    node.setAttributeValue(MESSAGE_ATTRIBUTE_NAME, XmlUtil.sanitize(message));

    if (cause != null) {
      node.setText(textForException(cause));
    }

    addOrUpdateRootChildNode(node);
  }

  /**
   * The stack trace is printed into a string. "\r\n" is turned into "\n" so the stored text and
   * the merge key do not depend on the platform line separator.
   */
  static String textForException(Exception exception) {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    exception.printStackTrace(printWriter);
    printWriter.flush();

    return XmlUtil.sanitize(stringWriter.toString()).replaceAll("\r\n", "\n");
  }

  /**
   * The key is computed for every node, but only Hint and Error nodes are looked up. If a matching
   * node's step list already holds this step, nothing changes. For example, an existing step "a,b"
   * with current step "c" becomes "a,b,c", while current step "b" leaves it as it is.
   */
  private void addOrUpdateRootChildNode(PLXMLNode newNode) {
    String newNodeKey = keyForCoalescableNode(newNode);
    PLXMLNode existingNode = null;

    if (isCoalescable(newNode)) {
      existingNode = _existingNodes.get(newNodeKey);
    }

    if (existingNode != null) {
      String existingStepAttributeValue = existingNode.getAttributeValue(STEP_ATTRIBUTE_NAME);
      List<String> existingStepNames = Arrays.asList(existingStepAttributeValue.split(STEP_NAME_SEPARATOR));
      if (!existingStepNames.contains(_stepName)) {

        existingNode.setAttributeValue(STEP_ATTRIBUTE_NAME, existingStepAttributeValue + STEP_NAME_SEPARATOR + _stepName);

        _documentWasModified = true;
      }
    } else {
      // Recording the new key means a later identical record in the same run is merged instead of
      // added again.
      _existingNodes.put(newNodeKey, newNode);
      _rootNode.addChild(newNode);
      _documentWasModified = true;
    }
  }

  private static boolean isCoalescable(PLXMLNode rootChildNode) {
    return COALESCABLE_ELEMENTS.contains(rootChildNode.getElementName());
  }

  /**
   * The key is computed on a clone, so the node that is stored keeps its step attribute. Every
   * other attribute and all child text, including Prefix, Span, Suffix and the stack trace, are
   * part of the key.
   */
  private String keyForCoalescableNode(PLXMLNode node) {
    PLXMLNode nodeWithoutStepAttribute = (PLXMLNode) node.clone();
    nodeWithoutStepAttribute.removeAttributeValue(STEP_ATTRIBUTE_NAME);
    return nodeWithoutStepAttribute.asUTFString();
  }

  /**
   * Canonical form lets symbolic links and ".." segments resolve the same way for the root and for
   * each file. If canonicalization fails, it falls back to File.toURI, which is absolute but not
   * canonical.
   */
  private static URI getURI(File file) {
    if (file == null) {
      throw new NullPointerException("file is null");
    }

    try {
      return file.getCanonicalFile().toURI();
    } catch (IOException e) {
      return file.toURI();
    }
  }

  private static String emptyToNull(String text) {
    return text == null || text.isEmpty() ? null : text;
  }
}
