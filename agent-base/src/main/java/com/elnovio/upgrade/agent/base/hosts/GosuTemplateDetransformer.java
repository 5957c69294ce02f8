package com.elnovio.upgrade.agent.base.hosts;

import com.elnovio.upgrade.agent.xml.XmlUtil;
import com.elnovio.upgrade.common.text.Span;
import com.elnovio.upgrade.common.text.SpanAdjuster;
import com.elnovio.upgrade.common.text.SpanMap;

import gw.util.GosuEscapeUtil;
import gw.util.GosuStringUtil;

/**
 * Given a Gosu program and the original template, unscrambles text
 * transformations that Gosu makes to the template file.
 *
 * Understands the standard transformation that Gosu makes to templates.
 */
class GosuTemplateDetransformer {
  /**
   * Holds only static helpers and is never instantiated.
   */
  private GosuTemplateDetransformer() {
  }

  /**
   * Analyzes the transformation from the original template file to the expected Gosu program.
   */
  static SpanAdjuster analyzeTransformation(
      final String originalTemplateContent,
      final String expectedGosuProgram) {

    // When differentiating between the Gosu that we expect and the Gosu that is actually generated, we try four
    // different possible transformation cases.  Bit 0 of i tells whether we are stripping comments, and bit 1 of i
    // tells whether a '${' without a leading backslash is treated as escaped alternative syntax.
    for (int i = 0; i < 4; ++i) {
      final boolean stripComments = (i & 1) != 0;
      final boolean disableAlternative = (i & 2) != 0;

      try {
        // Each attempt needs a fresh record, because a failed attempt leaves output position and
        // span maps partly filled.
        final TransformationRecord transformationRecord =
            new TransformationRecord(originalTemplateContent, expectedGosuProgram);

        transformTemplate(originalTemplateContent, transformationRecord, stripComments, disableAlternative);

        // If we got all the way to here, then the content matched
        // and we will be able to generate the correct set of spans.
        return transformationRecord;
      } catch (NoMatch e) {
        // Expected exception.
      }
    }

    // The Gosu program did not match the template.  This should not have
    // happened, and it would indicate some kind of bug in this code
    // (or else Gosu has changed too significantly to decipher).
    throw new IllegalStateException(String.format(
        "Failed to analyze transformation from template to program.\n" +
            "Original template content:\n%s\n" +
            "Expected Gosu program:\n%s",
        XmlUtil.sanitize(originalTemplateContent),
        XmlUtil.sanitize(expectedGosuProgram)));
  }

  /* ////////////////////////////////////////////////////////////////////// */

  /**
   * If there is a failure to match the verify transformations with the expected gosu program, this exception is thrown
   * so that the next set of considerations can be attempted.
   */
  private static class NoMatch extends Exception {
  }

  /**
   * Analyzes transformations to translate between spans of actual gosu and spans of the original code.
   */
  private static class TransformationRecord implements SpanAdjuster {
    /**
     * Maps in two stages. _upgradeableSpans goes from stripped-template offsets to
     * generated-program offsets, and _unstrippedSpans goes from stripped offsets back to original
     * offsets.
     */
    private final String _originalContent;

    private boolean _startedRecordingOutput = false;

    /* ////////////////////////////////////////////////////////////////////// */
    /* for analyzing stripped content */

    private int _lastUnstrippedIndex = 0;
    private int _strippedCharacters = 0;
    private final SpanMap _unstrippedSpans = new SpanMap();

    /* ////////////////////////////////////////////////////////////////////// */
    /* for analyzing the transformation that GosuTemplateGenerator applies    */

    private int _outputIndex = 0;
    private final String _expectedOutput;
    private final SpanMap _upgradeableSpans = new SpanMap();

    TransformationRecord(final String originalContent, final String expectedOutput) {
      _originalContent = originalContent;
      _expectedOutput = expectedOutput;
    }

    /**
     * All input must be recorded before any output. Example: kept ranges [0,10) and [20,30) map
     * the second to [10,20), with 10 characters stripped.
     */
    void recordUnstrippedInput(final int start, final int end) {
      if (_startedRecordingOutput) {
        throw new IllegalStateException();
      }

      final Span originalSpan = new Span(start, end);
      if (!originalSpan.isEmpty()) {
        _strippedCharacters += start - _lastUnstrippedIndex;

        _lastUnstrippedIndex = end;
        _unstrippedSpans.put(originalSpan, originalSpan.subtractOffset(_strippedCharacters));
      }
    }

    /**
     * Matches literally at the current output position. On a mismatch the position does not move,
     * so the caller can try another form.
     */
    void recordIgnoreableOutput(final String string) throws NoMatch {
      _startedRecordingOutput = true;
      if (_expectedOutput.regionMatches(_outputIndex, string, 0, string.length())) {
        _outputIndex += string.length();
      } else {
        throw new NoMatch();
      }
    }

    /**
     * Prefix, string and suffix must follow each other exactly, and only the string is mapped.
     * Example: output index 100 with a 14-char prefix maps the string to [114, 114+length).
     */
    void recordUpgradeableOutput(final int sourceIndex, final String prefix, final String string, final String suffix)
        throws NoMatch {
      _startedRecordingOutput = true;

      if (_expectedOutput.regionMatches(_outputIndex, prefix, 0, prefix.length())
          && _expectedOutput.regionMatches(_outputIndex + prefix.length(), string, 0, string.length())
          && _expectedOutput.regionMatches(_outputIndex + prefix.length() + string.length(), suffix, 0, suffix.length())) {

        if (string.length() != 0) {
          final int targetIndex = _outputIndex + prefix.length();

          final Span originalSpan = new Span(sourceIndex, sourceIndex + string.length());
          final Span transformedSpan = new Span(targetIndex, targetIndex + string.length());
          _upgradeableSpans.put(originalSpan, transformedSpan);
        }

        _outputIndex += (prefix.length() + string.length() + suffix.length());
      } else {
        throw new NoMatch();
      }
    }

    /**
     * Spans outside every upgradeable region, such as generated wrapper calls, give null.
     */
    public Span adjustSpan(final Span span) {
      return _upgradeableSpans.containsRight(span)
          ? _unstrippedSpans.transformRightToLeft(_upgradeableSpans.transformRightToLeft(span))
          : null;
    }

    public String getText() {
      return _originalContent;
    }
  }

  private static final String PRINT_METHOD = "printContent";
  private static final String PRINT_RANGE_METHOD = "printRange";
  private static final String SCRIPTLET_BEGIN = "<%";
  private static final String SCRIPTLET_END = "%>";
  private static final char EXPRESSION_SUFFIX = '=';
  private static final char DECLARATION_SUFFIX = '!';
  private static final char DIRECTIVE_SUFFIX = '@';
  private static final String COMMENT_BEGIN = "<%--";
  private static final String COMMENT_END = "--%>";
  private static final String ALTERNATE_EXPRESSION_BEGIN = "${";
  private static final String ALTERNATE_EXPRESSION_END = "}";

  private static final int SCRIPTLET_BEGIN_LEN = SCRIPTLET_BEGIN.length();
  private static final int SCRIPTLET_END_LEN = SCRIPTLET_END.length();
  private static final int COMMENT_END_LEN = COMMENT_END.length();
  private static final int ALTERNATE_EXPRESSION_BEGIN_LEN = ALTERNATE_EXPRESSION_BEGIN.length();
  private static final int ALTERNATE_EXPRESSION_END_LEN = ALTERNATE_EXPRESSION_END.length();
  /**
   * Literal text that matches no single-call form is expected as calls of at most this many
   * characters each.
   */
  private static final int SUBSTR_CHUNKSIZE = 2048;

  /**
   * Walks the stripped template in generator order and records the output expected for each piece.
   * NoMatch makes the caller try the next combination, and an unterminated tag ends the walk
   * without error.
   */
  private static void transformTemplate(final String strSource,
                                        final TransformationRecord transformationRecord,
                                        final boolean stripComments,
                                        final boolean disableAlternative) throws NoMatch {
    int iIndex = 0;

    final String strStripped;
    if (stripComments) {
      strStripped = strip(strSource, COMMENT_BEGIN, COMMENT_END, transformationRecord);
    } else {
      strStripped = strSource;
      // The whole source is one kept span, so offsets map to themselves.
      transformationRecord.recordUnstrippedInput(0, strStripped.length());
    }

    // detect the usual opening cases: '<%', '${'
    while (true) {
      int iIndex2 = strStripped.indexOf(SCRIPTLET_BEGIN, iIndex);
      int altIndex2 = strStripped.indexOf(ALTERNATE_EXPRESSION_BEGIN, iIndex);

      if ((iIndex2 < 0) && (altIndex2 < 0)) {
        addRefText(iIndex, strStripped.length(), strStripped, transformationRecord);
        return;
      }

      if ((iIndex2 >= 0) && ((altIndex2 < 0) || (iIndex2 < altIndex2))) {  // the '<%' token occurs first
        // take care of initial text
        if ((iIndex2 > 0) && (strStripped.charAt(iIndex2 - 1) == '\\')) {
          // skip over a preceding backslash
          addRefText(iIndex, iIndex2 - 1, strStripped, transformationRecord);
          addText("<%".substring(0, 1), transformationRecord);  // put only one "<"
          iIndex = iIndex2 + 1;
          continue;
        } else {
          addRefText(iIndex, iIndex2, strStripped, transformationRecord);
          iIndex = iIndex2 + SCRIPTLET_BEGIN_LEN;
        }

        // look for <%--comment--%>
        if (iIndex < strStripped.length()) {
          // With comments not stripped in advance, "<%--" is skipped here. An unterminated comment
          // ends the walk.
          if ((!stripComments) && (strStripped.indexOf("--", iIndex) == iIndex)) {
            final int iEndComment = strStripped.indexOf("--%>", iIndex + 2);
            if (iEndComment > 0) {
              iIndex = iEndComment + COMMENT_END_LEN;
              continue;
            }

            return;
          } else {
            final boolean bExpression = strStripped.charAt(iIndex) == EXPRESSION_SUFFIX; // '<%='
            final boolean bDeclaration = strStripped.charAt(iIndex) == DECLARATION_SUFFIX; // '<%!'
            final boolean bDirective = strStripped.charAt(iIndex) == DIRECTIVE_SUFFIX; // '<%@'
            // Skips the one-character marker. Declarations and directives then produce no output
            // at all.
            iIndex += bExpression || bDeclaration || bDirective ? 1 : 0;

            iIndex2 = strStripped.indexOf(SCRIPTLET_END, iIndex);
            if (iIndex2 < 0) {
              return;
            }

            final String strScript = strStripped.substring(iIndex, iIndex2);

            if (bExpression) {
              addExpression(iIndex, strScript, transformationRecord);
              iIndex = iIndex2 + SCRIPTLET_END_LEN;
            } else if (bDeclaration) {
              iIndex = iIndex2 + SCRIPTLET_END_LEN;
            } else if (bDirective) {
              iIndex = iIndex2 + SCRIPTLET_END_LEN;
            } else {
              addScriptlet(iIndex, strScript, transformationRecord);
              iIndex = iIndex2 + SCRIPTLET_END_LEN;
            }
          }
        } else {
          iIndex = iIndex2 + SCRIPTLET_END_LEN;
        }
      } else { // token '${' occurs, so now we check to see if we should treat it as an instance of transformed alternative syntax
        // With alternative syntax disabled, an unescaped "${" is expected as literal text with an
        // escaped "$". Scanning resumes at "{".
        if (disableAlternative && (altIndex2 > 0) && (strStripped.charAt(altIndex2 - 1) != '\\')) {
          addRefText(iIndex, altIndex2, strStripped, transformationRecord);
          addText("\\" + ALTERNATE_EXPRESSION_BEGIN.substring(0, 1), transformationRecord);
          iIndex = altIndex2 + 1;
          continue;
        } else if ((altIndex2 > 0) && (strStripped.charAt(altIndex2 - 1) == '\\')) {
          addRefText(iIndex, altIndex2 - 1, strStripped, transformationRecord);
          addText(ALTERNATE_EXPRESSION_BEGIN.substring(0, 1), transformationRecord);
          iIndex = altIndex2 + 1;
          continue;
        } else {
          addRefText(iIndex, altIndex2, strStripped, transformationRecord);
          iIndex = altIndex2 + ALTERNATE_EXPRESSION_BEGIN_LEN;
          altIndex2 = strStripped.indexOf(ALTERNATE_EXPRESSION_END, iIndex);
          int nextOpen = strStripped.indexOf("{", iIndex);

          // need to compensate for the case where there are nested braces between the begin and end of the
          // current alternative syntax expression.
          if (nextOpen != -1 && nextOpen < altIndex2) {
            int numOpen = 2;
            while (numOpen > 1 && altIndex2 != -1) {
              nextOpen = strStripped.indexOf("{", Math.min(nextOpen, altIndex2) + 1);
              if (nextOpen != -1 && nextOpen < altIndex2) {
                ++numOpen;
              } else {
                --numOpen;
                altIndex2 = strStripped.indexOf(ALTERNATE_EXPRESSION_END, altIndex2 + ALTERNATE_EXPRESSION_END_LEN);
              }
            }
          }

          // An unterminated expression ends the walk silently.
          if (altIndex2 < 0) {
            return;
          }

          final String strScript = strStripped.substring(iIndex, altIndex2);
          addExpression(iIndex, strScript, transformationRecord);
          iIndex = altIndex2 + ALTERNATE_EXPRESSION_END_LEN;
        }
      }
    }

  }

  /**
   * Strips source regions enclosed by the specified begin and end string delimiters.
   * Concatenates the non-stripped fragments and returns them as a single string.
   */
  private static String strip(final String strSource, final String strBeginDelim,
                              final String strEndDelim, final TransformationRecord transformationRecord) {
    final StringBuilder strTarget = new StringBuilder();
    int iIndex = 0;
    while (true) {
      // Each kept fragment's original range is recorded so stripped offsets map back. An
      // unterminated begin delimiter drops everything after it.
      int iIndex2 = strSource.indexOf(strBeginDelim, iIndex);
      if (iIndex2 >= 0) {
        strTarget.append(strSource, iIndex, iIndex2);
        transformationRecord.recordUnstrippedInput(iIndex, iIndex2);

        iIndex2 = strSource.indexOf(strEndDelim, iIndex2 + strBeginDelim.length());
        if (iIndex2 != -1) {
          iIndex = iIndex2 + strEndDelim.length();
          continue;
        }
      } else {
        strTarget.append(strSource, iIndex, strSource.length());
        transformationRecord.recordUnstrippedInput(iIndex, strSource.length());
      }

      break;
    }

    return strTarget.toString();
  }

  /**
   * Empty text produces nothing. Three single-call forms are tried in order, then the chunked
   * form, whose NoMatch propagates.
   */
  private static void addText(final String strText, final TransformationRecord transformationRecord) throws NoMatch {
    if (!GosuStringUtil.isEmpty(strText)) {
      final String escapedText = GosuEscapeUtil.escapeForGosuStringLiteral(strText);

      try {
        transformationRecord.recordIgnoreableOutput(PRINT_METHOD + "( \"" + escapedText + "\", false )\r\n");
      } catch (final NoMatch nm1) {
        try {
          transformationRecord.recordIgnoreableOutput(PRINT_METHOD + "(\"" + escapedText + "\", false)\r\n");
        } catch (final NoMatch nm2) {
          try {
            transformationRecord.recordIgnoreableOutput(PRINT_METHOD + "((\"" + escapedText + "\") as String, false)\r\n");
          } catch (final NoMatch nm3) {
            addTextInChunks(strText, transformationRecord);
          }
        }
      }
    }
  }

  private static void addTextInChunks(final String strText, final TransformationRecord transformationRecord) throws NoMatch {
    int start;
    // Example: 5000 characters give chunks of 2048 and 2048, then 904. Exactly 2048 gives one
    // chunk, and empty text gives one empty segment.
    for (start = 0; start + SUBSTR_CHUNKSIZE < strText.length(); start += SUBSTR_CHUNKSIZE) {
      addTextSegment(strText.substring(start, start + SUBSTR_CHUNKSIZE), transformationRecord);
    }
    addTextSegment(strText.substring(start), transformationRecord);
  }

  private static void addTextSegment(final String str, final TransformationRecord transformationRecord) throws NoMatch {
    final String wkStr = GosuEscapeUtil.escapeForGosuStringLiteral(str);
    transformationRecord.recordIgnoreableOutput(PRINT_METHOD + "((\"" + wkStr + "\") as String, false)\r\n");
  }

  /**
   * Empty or inverted ranges produce nothing. The printRange form is tried first; it carries
   * offsets into the stripped text and has no line break.
   */
  private static void addRefText(final int iStart, final int iEnd, final String scriptStr,
                                 final TransformationRecord transformationRecord) throws NoMatch {
    if (iEnd > iStart) {
      try {
        transformationRecord.recordIgnoreableOutput(PRINT_RANGE_METHOD + "(" + iStart + "," + iEnd + ")");
      } catch (final NoMatch nm) {
        // Fall back to the text printed as a literal
        addText(scriptStr.substring(iStart, iEnd), transformationRecord);
      }
    }
  }

  /**
   * Whitespace-only expressions produce no output. If the second wrapper form also fails, its
   * NoMatch propagates.
   */
  private static void addExpression(final int iIndex, final String strExpression,
                                    final TransformationRecord transformationRecord) throws NoMatch {
    if (strExpression.trim().length() != 0) {
      try {
        transformationRecord.recordUpgradeableOutput(
            iIndex, PRINT_METHOD + "((", strExpression, ") as String, true)\r\n");
      } catch (final NoMatch nm) {
        transformationRecord.recordUpgradeableOutput(
            iIndex, PRINT_METHOD + "( ", strExpression, ", true )\r\n");
      }
    }
  }

  /**
   * The scriptlet body appears verbatim followed by CRLF, and the whole body is upgradeable.
   */
  private static void addScriptlet(final int iIndex, final String strScript,
                                   final TransformationRecord transformationRecord) throws NoMatch {
    transformationRecord.recordUpgradeableOutput(iIndex, "", strScript, "\r\n");
  }
}
