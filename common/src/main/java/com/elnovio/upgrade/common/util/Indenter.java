/*
 * Writes line breaks for generated code: each new line gets the fixed expressionIndent in spaces,
 * then two spaces per nesting level, and newLineIncIndent and newLineDecIndent change the level
 * before writing.
 */
package com.elnovio.upgrade.common.util;

public class Indenter {
  private final int _expressionIndent;
  private int _indent;

  public Indenter(int expressionIndent) {
    _expressionIndent = expressionIndent;
  }

  public void newLineIncIndent(StringBuilder sb) {
    _indent++;
    newLine(sb);
  }

  public void newLine(StringBuilder sb) {
    sb.append("\n");
    for (int i = 0; i < _expressionIndent; i++) {
      sb.append(" ");
    }
    for (int i = 0; i < _indent; i++) {
      sb.append("  ");
    }
  }

  public void newLineDecIndent(StringBuilder sb) {
    _indent--;
    newLine(sb);
  }
}
