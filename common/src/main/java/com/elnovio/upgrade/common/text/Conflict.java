/*
 * Describes two replacements whose spans collide in the given text, for reporting. The conflict
 * span runs from the smaller start to the larger end, so replacements at 2:5 and 4:9 give 2:9.
 * toString prints that region of the text and, for each replacement, its original and new text.
 */
package com.elnovio.upgrade.common.text;

class Conflict
{
  private final String _text;
  private final Span _conflictSpan;
  private final Replacement _replacementA;
  private final Replacement _replacementB;

  public Conflict( String text, Replacement replacementA, Replacement replacementB )
  {
    _text = text;

    _replacementA = replacementA;
    _replacementB = replacementB;

    int start = Math.min( _replacementA.span().getStart(), _replacementB.span().getStart() );
    int end = Math.max( _replacementA.span().getEnd(), _replacementB.span().getEnd() );
    _conflictSpan = new Span( start, end );
  }

  public Span span()
  {
    return _conflictSpan;
  }

  public String toString()
  {
    // substringOf needs every span to lie within _text, otherwise String.substring throws.
    return String.format( "overlapping transformations for <%s> (%s):\n" +
                          "<%s> (%s) => <%s>\n" +
                          "vs.\n" +
                          "<%s> (%s) => <%s>\n",
                          _conflictSpan.substringOf( _text ), _conflictSpan,
                          _replacementA.span().substringOf( _text ), _replacementA.span(), _replacementA.text(),
                          _replacementB.span().substringOf( _text ), _replacementB.span(), _replacementB.text() );
  }
}
