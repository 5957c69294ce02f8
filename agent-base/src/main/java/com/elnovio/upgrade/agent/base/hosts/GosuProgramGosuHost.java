/*
 * Wraps one Gosu program file as an upgrade host. upgrade decodes the UTF-8 bytes and parses them
 * with the supplied parser. It then prunes repeated variable and parameter declarations from the
 * tree and hands the text and pruned tree to the analyzer. getValidationError reparses the file
 * from disk and returns the parse failure message, or null on success.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.agent.gosu.GosuSpans;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.util.UpgradeCommonFileUtil;

import gw.lang.parser.IParseTree;
import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.parser.expressions.IParameterDeclaration;
import gw.lang.parser.expressions.IVarStatement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * @exclude
 */
public class GosuProgramGosuHost implements GosuHost {

  public GosuProgramGosuHost(String name, File file, AbstractGosuProgramParser parser) {
    _name = name;
    _file = file;
    _parser = parser;
  }

  public final File getSourceFile() {
    return _file;
  }

  public final String getName() {
    return _name;
  }

  /**
   * The bytes come back unchanged when the analyzer cannot upgrade Gosu, and no parsing happens.
   */
  public final byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws Exception {
    if (!analyzer.canUpgradeGosu()) {
      return content;
    }

    String contentString = UpgradeCommonFileUtil.stringFromUTF8(content);

    // Parse the program
    IParsedElement program = _parser.parseProgram(contentString);

    // Remove duplicate var statements
    removeDuplicateVarStatements(program);

    // The null span adjuster makes the analyzer work on the program text directly; the template
    // path passes an adjuster instead.
    return UpgradeCommonFileUtil.stringToUTF8(
        (analyzer.upgradeGosu(this, contentString, null, false, program)));
  }

  /**
   * Reads the file from disk, not any in-memory content; read failures propagate as IOException.
   */
  public final String getValidationError() throws IOException {
    try {
      _parser.parseProgram(UpgradeCommonFileUtil.readFileUTF8(_file));
      return null;
    } catch (ParseResultsException e) {
      return e.getMessage();
    }
  }

  /**
   * For every duplicate var statement, removes the second one and all the ones after it.
   */
  public static void removeDuplicateVarStatements(final IParsedElement rootParsedElement) {
    if (rootParsedElement == null || rootParsedElement.getLocation() == null) {
      return;
    }
    // A fresh set per call means duplicates are found only within this one tree.
    removeDuplicateVarStatements(rootParsedElement.getLocation(), new HashSet<Span>());
  }

  /**
   * For every duplicate var statement, removes the second one and all the ones after it.
   */
  private static void removeDuplicateVarStatements(final IParseTree parseTree,
                                                   final Set<Span> varStatementSpansAlreadySeen) {
    if (parseTree.getParsedElement() instanceof IVarStatement ||
            parseTree.getParsedElement() instanceof IParameterDeclaration) {
      // Declarations are keyed by source span, and add returns false for a span already recorded.
      // The first one met depth-first is kept, and each later copy is detached along with its
      // subtree.
      if (!varStatementSpansAlreadySeen.add(GosuSpans.span(parseTree.getParsedElement()))) {
        // This is a duplicate var statement.
        parseTree.getParent().removeChild(parseTree);
        return;
      }
    }

    // Iterates over a copy because a recursive call may remove a child from this node's list.
    for (final IParseTree child : new ArrayList<IParseTree>(parseTree.getChildren())) {
      removeDuplicateVarStatements(child, varStatementSpansAlreadySeen);
    }
  }

  private final String _name;
  private final File _file;
  private final AbstractGosuProgramParser _parser;
}
