/*
 * Inserter holder that also links a merged node to children, optionally supplies a post-processor,
 * and provides a string transform named for use before content comparison.
 */
package com.elnovio.upgrade.smartmerge.merge;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import io.vavr.control.Option;

import java.util.List;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.NotNull;

public interface MergeNodeLinker extends InserterHolder {

  void linkNodesIntoTarget(MergeNode merged, List<MergeNode> children);

  @NotNull
  Option<MergeResultPostProcessor> mergeResultPostProcessor();

  UnaryOperator<String> transformContentBeforeEquals();
}
