/*
 * Byte-level equality checks for document content: exact for binary, tolerant of line endings for
 * text. Two null arrays count as equal, and a null never equals a non-null array.
 */
package com.elnovio.upgrade.common.text;

import java.util.Arrays;

public final class TextAndBinaryDocumentUtil
{
  public static boolean binaryContentEquals( byte[] content1, byte[] content2 )
  {
    if ( content1 != null && content2 != null )
      return Arrays.equals( content1, content2 );
    else
      return content1 == null && content2 == null;
  }

  public static boolean textContentEquals( byte[] content1, byte[] content2 )
  {
    if ( content1 != null && content2 != null )
      return contentEqualsNormalizeCRs( content1, content2 );
    else
      return content1 == null && content2 == null;
  }

  public static boolean contentEqualsNormalizeCRs( byte[] content1, byte[] content2 )
  {
    int pos1 = 0;
    int pos2 = 0;

    byte b1, b2;

    // Each side reads one virtual '\n' past its end, and CRLF or a lone CR reads as a single '\n'.
    // So "a" equals "a\n" and "a\r\n": after 'a' both sides read '\n', both positions pass their
    // lengths and the loop stops. "a" against "a\n\n" fails because the second array still has a
    // byte left.
    while ( pos1 <= content1.length && pos2 <= content2.length )
    {
      b1 = (pos1 < content1.length) ? content1[pos1] : (byte) '\n';
      pos1++;
      if ( b1 == '\r' && pos1 < content1.length && content1[ pos1 ] == '\n' )
      {
        pos1++;
        b1 = '\n';
      }
      else if ( b1 == '\r' )
      {
        b1 = '\n';
      }

      b2 = (pos2 < content2.length) ? content2[pos2] : (byte) '\n';
      pos2++;
      if ( b2 == '\r' && pos2 < content2.length && content2[ pos2 ] == '\n' )
      {
        pos2++;
        b2 = '\n';
      }
      else if ( b2 == '\r' )
      {
        b2 = '\n';
      }

      if ( b1 != b2 )
        return false;
    }

    return pos1 >= content1.length && pos2 >= content2.length;
  }

  private TextAndBinaryDocumentUtil()
  {
  }
}
