/*
 * Exposes one compiled Gosu class as an upgrade host. Upgrading takes the root parsed element of
 * the class statement, cleans it for program and template files, and hands it with the raw content
 * to GosuUpgradeUtil. Validation reads the class's own validity flag and parse errors.
 */
package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.agent.gosu.GosuUpgradeUtil;

import gw.lang.parser.IParsedElement;
import gw.lang.parser.exceptions.ParseResultsException;
import gw.lang.reflect.gs.IGosuClass;

import java.io.File;
import java.io.IOException;

public final class GosuClassGosuHost implements GosuHost {
  protected final IGosuClass _type;
  protected final File _sourceFile;

  public GosuClassGosuHost(IGosuClass gosuClass, File sourceFile) {
    _type = gosuClass;
    _sourceFile = sourceFile;
  }

  @Override
  public byte[] upgrade(CompositeAnalyzer analyzer, byte[] content) throws IOException {
    // When the analyzer cannot upgrade Gosu, the content is returned unchanged.
    if (analyzer.canUpgradeGosu()) {
      IParsedElement cleanedTree = cleanUpParseTree(_type.getClassStatement()
          .findRootParsedElement());
      return GosuUpgradeUtil.normalizeAndUpgrade(analyzer, this, cleanedTree, content);
    }
    return content;
  }

  private IParsedElement cleanUpParseTree(IParsedElement rootParsedElement) {

    String sourceFileName = getSourceFile().getName();
    // Only sources ending in .gsp or .gst have duplicate var statements removed, so foo.gst is
    // cleaned while Foo.gs passes through as is.
    if (sourceFileName.endsWith(".gsp") ||
        sourceFileName.endsWith(".gst")) {
      GosuProgramGosuHost.removeDuplicateVarStatements(rootParsedElement);
    }
    return rootParsedElement;
  }

  @Override
  public File getSourceFile() {
    return _sourceFile;
  }

  @Override
  public String getName() {
    return _type.getName();
  }

  @Override
  public String toString() {
    return _type.getName();
  }

  @Override
  public String getValidationError() {
    if (_type.isValid()) {
      return null;
    }
    // An invalid class with no exception, or with a null message, still yields non-null text, so
    // callers can treat null as meaning valid.
    ParseResultsException parseResultsException = _type.getParseResultsException();
    if (parseResultsException != null && parseResultsException.getMessage() != null) {
      return parseResultsException.getMessage();
    } else {
      return "Unknown validation error";
    }
  }
}
