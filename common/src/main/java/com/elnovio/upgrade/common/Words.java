/*
 * Wraps text into lines no longer than a given width, except where a single word is already
 * longer. Input is split on any line break, and each paragraph is wrapped on its own. Each
 * paragraph is cut just after runs of whitespace, commas or hyphens, and the pieces are greedily
 * packed into lines by folding them into a growing vector.
 */
package com.elnovio.upgrade.common;

import io.vavr.API;
import io.vavr.collection.CharSeq;
import io.vavr.collection.Seq;
import io.vavr.control.Option;

/**
 * Provides splitting of long single-line strings into multiline ones.
 */
public final class Words {

  /**
   * Inserted after each break run and then split on, so the spaces, comma or hyphen stay at the
   * end of the preceding piece.
   */
  private static final String SEPARATOR = String.valueOf('\uFFFF');

  /**
   * Splits lines of a string after given length.
   */
  public static Seq<String> wrapLines(String text, int width) {
    return CharSeq.of(text)
        .split("\\R")
        .flatMap(paragraph -> wrapParagraph(paragraph, width));
  }

  private static Seq<String> wrapParagraph(CharSeq text, int width) {
    return text
        .replaceAll("([\\s,-]+)", "$1" + SEPARATOR)
        .split(SEPARATOR)
        .foldLeft(API.Vector(), API.Function(Words::appendWord).apply(width))
        .map(CharSeq::mkString);
  }

  /**
   * Greedy step: for width 10, ["hello "] plus "world" gives "hello world" (11 chars), so "world"
   * starts a new line; an empty vector always takes the word as its first line.
   */
  private static Seq<CharSeq> appendWord(int width, Seq<CharSeq> current, CharSeq word) {
    Option<CharSeq> newLast = current.lastOption().map(l -> l.appendAll(word));
    return newLast.exists(l -> l.length() <= width)
        ? current.update(current.size() - 1, newLast.get())
        : current.append(word);
  }

  private Words() {
  }
}
