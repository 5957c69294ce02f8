package com.elnovio.upgrade.smartmerge.texttree;

import com.elnovio.upgrade.smartmerge.texttree.spi.Mapping;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Offsets are character positions in buildText(). Ranges are end-exclusive. An iteration whose
 * start is greater than its end walks backward over [end:start). Several ranges can share one
 * source when that source is emitted more than once.
 */
public interface TextTree extends Iterable<Range> {

  /**
   * Returns a root source for this text tree
   */
  Object getRootSource();

  /**
   * Returns {@link Mapping} for this text tree
   */
  Mapping getMapping();

  /**
   * Builds text representation of current syntax tree
   */
  String buildText();

  /**
   * Finds range in text tree enclosing given text offset (it works as a degenerate interval, e.g. [0:0])
   *
   * @param expandEditable pass <code>true</code> to also accept an editable node ending exactly at the given offset
   * @return found range
   */
  Range findAt(int from, boolean expandEditable);

  /**
   * Returns true if range corresponding to given text interval can be edited with given text
   *
   * @param from  start of range to update
   * @param to    end of range to update
   * @param value text value to replace range with
   */
  boolean canReplaceWith(int from, int to, String value);

  /**
   * Iterates through all text fragments (like an in-order traversal of a syntax tree)
   */
  @Override
  Iterator<Range> iterator();

  /**
   * Iterates through text in "flat" manner - nested syntax tree ranges aren't returned
   */
  Iterable<Range> iterateFlat(int start, int end);

  /**
   * Iterates through text in structural manner - all syntax tree ranges are returned
   */
  Iterable<Range> iterate(int start, int end);

  /**
   * Returns ranges corresponding to given node
   */
  @NotNull
  List<Range> findRangeBySource(Object source);

}
