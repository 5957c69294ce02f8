package com.elnovio.upgrade.agent.xml;

import com.elnovio.commons.docmgmt.template.DocumentTemplateDescriptor;
import com.elnovio.upgrade.agent.base.analyzers.spi.XMLUpgradeAnalyzer;
import com.elnovio.upgrade.agent.base.hosts.GosuHost;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.xml.IXMLNodeFormat;
import gw.xml.parser2.PLXMLNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;

public class XmlUtil {

  /**
   * A string that is substituted for the tail of a string starting at its first invalid XML character.
   */
  public static final String NON_XML_REPLACEMENT_TEXT = "[...binary data...]";

  // strips trailing line break and indentation from the text of nodes that also have children
  private static final XMLUpgradeAnalyzer FIX_CDATA = new XMLUpgradeAnalyzer() {

    @Override
    public void upgrade(PLXMLNode node, GosuHost host) {
      // Only mixed content is trimmed. A line break followed by spaces at the very end is removed,
      // for example "abc\n    " becomes "abc". Tabs and other whitespace are kept.
      if (node.getText() != null) {
        if (!node.getChildren().isEmpty()) { // mixed content
          String text = node.getText();
          text = text.replaceAll("\r?\n *$", "");
          node.setText(text);
        }
      }
    }
  };

  /**
   * Pre-order: the analyzer sees a parent before its children, and the child list is read after
   * the parent was upgraded.
   */
  public static void upgradeRecursive(XMLUpgradeAnalyzer analyzer, PLXMLNode node, GosuHost host) {
    analyzer.upgrade(node, host);
    for (PLXMLNode child : node.getChildren()) {
      upgradeRecursive(analyzer, child, host);
    }
  }

  public static byte[] write(PLXMLNode root, byte[] originalContent, GosuHost host) throws IOException {
    // The trim must run before writeTo so the DIFF_FRIENDLY output does not keep stale
    // indentation.
    upgradeRecursive(FIX_CDATA, root, host);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    root.writeTo(bout, IXMLNodeFormat.DIFF_FRIENDLY);
    // The written tree is followed by the original file's trailing whitespace. For example,
    // "<a/>\n\n" gives offset 4, and its two final line breaks are copied.
    int offset = whitespaceSuffix(originalContent);
    bout.write(originalContent, offset, originalContent.length - offset);
    return bout.toByteArray();
  }

  public static byte[] write(byte[] originalContent, DocumentTemplateDescriptor descriptor,
      WritingCallback writingCallback) throws IOException {
    String originalText = UpgradeCommonFileUtil.stringFromUTF8(originalContent);
    // Line endings are detected on the original text, and the callback output is assumed to use
    // "\n".
    boolean containsCRLF = originalText.contains("\r\n");
    Writer writer = new StringWriter();
    writingCallback.writeNode(descriptor, writer);
    writer.append("\n");
    String upgradedText = writer.toString();
    // Identical text already carries the original endings, so converting is only needed when the
    // content changed.
    if (!originalText.equals(upgradedText)) {
      upgradedText = containsCRLF ?
          upgradedText.replace("\n", "\r\n") :
          upgradedText;
    }
    return UpgradeCommonFileUtil.stringToUTF8(upgradedText);
  }

  /**
   * Returns the index just after the last non-whitespace byte: 0 for empty or all-whitespace
   * content. Bytes are tested one at a time, so any non-ASCII byte ends the suffix.
   */
  private static int whitespaceSuffix(byte[] content) {
    for (int i = content.length; i > 0; i--) {
      if (!Character.isWhitespace(content[i - 1])) {
        return i;
      }
    }
    return 0;
  }

  /**
   * Detects invalid characters ({@link XmlUtil#isValidXMLCharacter(char)}) in a string, and replaces the tail starting
   * with the first invalid character detected with {@link XmlUtil#NON_XML_REPLACEMENT_TEXT}.
   *
   * @param string Any string.
   * @return A string in which all characters are valid XML characters.
   */
  public static String sanitize(String string) {
    if (string == null) {
      return null;
    }
    for (int i = 0; i < string.length(); i++) {
      if (!isValidXMLCharacter(string.charAt(i))) {
        return string.substring(0, i) + NON_XML_REPLACEMENT_TEXT;
      }
    }
    return string;
  }

  /**
   * Checks whether a given character is in the set of characters accepted in XML output.
   *
   * @param c Any character.
   * @return Whether the character is accepted.
   */
  public static boolean isValidXMLCharacter(char c) {
    // A char is always 0..0xFFFF, so the 65536-entry table can be indexed without a bounds check.
    return VALID_CHARACTERS_IN_XML[c];
  }

  private static final boolean[] VALID_CHARACTERS_IN_XML = new boolean[65536];
  static {
    // tab, line feed, carriage return, printable ASCII, NEL and the BMP without surrogates,
    // the FDD0-FDDF range and FFFE/FFFF
    VALID_CHARACTERS_IN_XML[0x9] = true;
    VALID_CHARACTERS_IN_XML[0xA] = true;
    VALID_CHARACTERS_IN_XML[0xD] = true;
    // fill end indices are exclusive, so this covers 0x20..0x7E. The fills below end at 0xD7FF,
    // 0xFDCF and 0xFFFD.
    Arrays.fill(VALID_CHARACTERS_IN_XML, 0x20, 0x7F, true);
    VALID_CHARACTERS_IN_XML[0x85] = true;
    Arrays.fill(VALID_CHARACTERS_IN_XML, 0xA0, 0xD800, true);
    Arrays.fill(VALID_CHARACTERS_IN_XML, 0xE000, 0xFDD0, true);
    Arrays.fill(VALID_CHARACTERS_IN_XML, 0xFDE0, 0xFFFE, true);
  }

  public interface WritingCallback {

    void writeNode(DocumentTemplateDescriptor descriptor, Writer w);

  }

}
