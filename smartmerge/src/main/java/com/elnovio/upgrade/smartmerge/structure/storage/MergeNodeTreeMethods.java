/*
 * Read and build operations over a tree given by four accessors: root id, per-node attribute maps,
 * parent-to-children and child-to-parent. Lookups return empty collections or null for unknown
 * ids. Every createChild overload leads to createChild(parentId, pos), then adds a name or
 * attributes as further updates.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import io.vavr.collection.Map;
import io.vavr.collection.Seq;
import io.vavr.collection.TreeMap;
import io.vavr.collection.Vector;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public interface MergeNodeTreeMethods {
  String SELF = "#self";
  String ROOT = "#root";
  String COMMENT = "#comment";
  String TEXT = "#text";

  int rootId();

  Map<Integer, Map<String, Content>> content();

  Map<Integer, Seq<Integer>> parentToChildren();

  Map<Integer, Integer> childToParent();

  default Map<String, Content> content(int nodeId) {
    // An unknown id gives an empty map, not null.
    return content().getOrElse(nodeId, TreeMap.empty());
  }

  default int size() {
    // Counts content entries, which in MergeNodeTree means every node, the root included.
    return content().size();
  }

  default List<Integer> children(int rootId) {
    return childrenSeq(rootId).asJava();
  }

  default Seq<Integer> childrenSeq(int rootId) {
    return parentToChildren().getOrElse(rootId, Vector.empty());
  }

  default Content attribute(int nodeId, String attribute) {
    return content().getOrElse(nodeId, TreeMap.empty())
      .get(attribute)
      .getOrNull();
  }

  default Integer parent(int nodeId) {
    // Null for the root and for unknown ids.
    return childToParent().get(nodeId).getOrNull();
  }

  default Content self(int nodeId) {
    return attribute(nodeId, SELF);
  }


  MergeNodeTree updateNodeContent(int node, Function<Map<String, Content>, Map<String, Content>> updater);

  default MergeNodeTree updateAttribute(Integer node, String attributeName, String value) {
    return updateAttribute(node.intValue(), attributeName, m -> m.withValue(value));
  }

  default MergeNodeTree updateAttribute(int node, String attributeName, Function<Content, Content> updater) {
    return updateNodeContent(node,
      nodeContent -> nodeContent.put(attributeName, updater.apply(nodeContent.getOrElse(attributeName, Content.EMPTY)))
    );
  }

  default MergeNodeTree updateNode(int nodeId, Function<Content, Content> updater) {
    return updateAttribute(nodeId, SELF, updater);
  }

  default Result<Integer> createChild(int parentId, String name) {
    // -1 means append as the last child.
    return createChild(parentId, -1, name);
  }

  default Result<Integer> createChild(int parentId) {
    return createChild(parentId, -1);
  }

  default MergeNodeTree createChild(int parentId, String name, BiFunction<MergeNodeTree, Integer, MergeNodeTree> creator) {
    Result<Integer> result = createChild(parentId, name);
    // Lets the creator keep building from the new tree, using the new id.
    return creator.apply(result.tree(), result.value());
  }

  default Result<Integer> createChild(int parentId, int pos, String name) {
    Result<Integer> res = createChild(parentId, pos);
    // The name becomes the child's #self value.
    return Result.create(res.tree().updateNode(res.value(), m -> m.withValue(name)), res.value());
  }

  default MergeNodeTree createChildWithAttributes(Map<String, String> attributes) {
    // Adds one root child and sets each entry as a plain string value. For example, {a=1} gives a
    // child with an empty #self and a=1.
    Result<Integer> child = createChild(rootId());
    return attributes.foldLeft(
      child.tree(),
      (tree, keyValue) -> tree.updateAttribute(child.value(), keyValue._1, keyValue._2)
    );
  }

  Result<Integer> createChild(int parentId, int pos);
}
