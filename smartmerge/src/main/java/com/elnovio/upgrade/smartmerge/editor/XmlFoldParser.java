/*
 * Computes code folds for XML by walking each line's RSyntaxTextArea tokens in document order. A
 * lone '<' delimiter opens a fold, and '</' or '/>' closes the innermost open fold. A comment that
 * spans several tokens becomes a fold from its first token to the token ending in "-->".
 * FoldBuilder tracks the open fold through parent links, so tags nest, and drops any fold that
 * starts and ends on one line. install() registers a new parser for the XML syntax style with
 * FoldParserManager.
 */
package com.elnovio.upgrade.smartmerge.editor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rsyntaxtextarea.folding.Fold;
import org.fife.ui.rsyntaxtextarea.folding.FoldParser;
import org.fife.ui.rsyntaxtextarea.folding.FoldParserManager;
import org.fife.ui.rsyntaxtextarea.folding.FoldType;

public class XmlFoldParser implements FoldParser {

  private static final char[] MARKUP_CLOSING_TAG_START = { '<', '/' };
  private static final char[] MARKUP_SHORT_TAG_END = { '/', '>' };
  private static final char[] MARKUP_COMMENT_END = { '-', '-', '>' };

  public static void install() {
    FoldParserManager.get().addFoldParserMapping(SyntaxConstants.SYNTAX_STYLE_XML, new XmlFoldParser());
  }

  @Override
  public List<Fold> getFolds(RSyntaxTextArea textArea)
  {
    try
    {
      return getFoldsImpl(textArea);
    } catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  private List<Fold> getFoldsImpl(RSyntaxTextArea textArea)
          throws BadLocationException
  {
    FoldBuilder builder = new FoldBuilder(textArea);
    int lineCount = textArea.getLineCount();
    // -1 means no comment is open. Otherwise it holds the offset of the comment's first token and
    // carries across lines until a token ending in "-->" appears.
    int commentStart = -1;

    for (int line = 0; line < lineCount; line++)
    {
      Token t = textArea.getTokenListForLine(line);
      // Stops at the first non-paintable token, which ends the line's paintable tokens.
      while (t != null && t.isPaintable())
      {
        if (t.getType() == Token.MARKUP_COMMENT)
        {
          if (commentStart != -1)
          {
            if (t.endsWith(MARKUP_COMMENT_END))
            {
              // The comment fold opens as a child of any open tag fold and is closed at once at
              // the offset of the token holding "-->".
              builder.createFold(commentStart);
              builder.finishFold(t.getOffset());
              commentStart = -1;
            }
          }
          else if (!t.endsWith(MARKUP_COMMENT_END))
          {
            commentStart = t.getOffset();
          }
        }
        else if (t.isSingleChar(Token.MARKUP_TAG_DELIMITER, '<'))
        {
          // Only a single-character '<' opens a fold. '</' and '/>' are checked as separate
          // delimiter tokens below and close folds: for "<a>…</a>" and "<a/>" alike, '<' opens and
          // the closer finishes.
          builder.createFold(t.getOffset());
        }
        else if (t.is(Token.MARKUP_TAG_DELIMITER, MARKUP_SHORT_TAG_END)
                || t.is(Token.MARKUP_TAG_DELIMITER, MARKUP_CLOSING_TAG_START))
        {
          builder.finishFold(t.getOffset());
        }

        t = t.getNextToken();
      }
    }

    return builder.build();
  }

  /**
   * Keeps the open fold as a cursor; its parent chain acts as the stack of enclosing open folds.
   */
  private static class FoldBuilder
  {
    private final RSyntaxTextArea _textArea;
    private final List<Fold> _folds;
    private Fold _currentFold;

    public FoldBuilder(RSyntaxTextArea textArea)
    {
      _folds = new ArrayList<>();
      _currentFold = null;
      _textArea = textArea;
    }

    /**
     * With no open fold, a new top-level fold is created and added to the result list. Otherwise
     * the new fold becomes a child of the open one. Either way the new fold becomes the current
     * one.
     */
    private Fold createFold(int startOffset)
            throws BadLocationException
    {
      if (_currentFold == null) {
        _currentFold = new Fold(FoldType.CODE, _textArea, startOffset);
        _folds.add(_currentFold);
      } else {
        _currentFold = _currentFold.createChild(FoldType.CODE, startOffset);
      }

      return _currentFold;
    }

    private void finishFold(int endOffset) throws BadLocationException
    {
      // A closer with no open fold is ignored.
      if (_currentFold != null) {
        _currentFold.setEndOffset(endOffset);
        Fold parentFold = _currentFold.getParent();
        // A fold that starts and ends on the same line hides nothing, so it is dropped.
        if (_currentFold.isOnSingleLine()) {
          // removeFromParent returns false for a top-level fold. Such a fold was the most recently
          // appended list entry, because no later top-level fold can start while it is still open.
          if (!_currentFold.removeFromParent()) {
            _folds.remove(_folds.size() - 1);
          }
        }
        // The parent is captured before any removal, so the cursor always steps out one level.
        _currentFold = parentFold;
      }
    }

    public List<Fold> build()
    {
      return _folds;
    }
  }
}
