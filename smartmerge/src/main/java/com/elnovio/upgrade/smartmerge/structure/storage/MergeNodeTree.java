/*
 * Persistent tree of nodes, each holding a map from attribute names to Content, with #self as the
 * node's own value. Structure is held in two maps: parent to ordered child list, and child to
 * parent. The methods that add, move or delete nodes keep these in step, and the root has no
 * parent entry. Each change returns a new tree. New ids come from the MergeDocument counter, so
 * they are unique across all trees.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

import com.google.common.base.Preconditions;

import io.vavr.API;
import io.vavr.collection.HashMap;
import io.vavr.collection.Map;
import io.vavr.collection.Seq;
import io.vavr.collection.Vector;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

public class MergeNodeTree implements MergeNodeTreeMethods {

  public static final MergeNodeTree EMPTY = new MergeNodeTree();

  private final Integer rootId;
  private final Map<Integer, Map<String, Content>> content;
  private final Map<Integer, Seq<Integer>> children;
  private final Map<Integer, Integer> parents;

  public MergeNodeTree() {
    rootId = MergeDocument.nextSequence();
    // The root's #self value is #root, while new children start with an empty #self.
    Map<String, Content> rootContents = createNode().put(MergeNodeTreeMethods.SELF, new Content(ROOT));

    content = HashMap.of(rootId, rootContents);
    children = HashMap.empty();
    parents = HashMap.empty();
  }

  private MergeNodeTree(int rootId, Map<Integer, Map<String, Content>> content, Map<Integer, Seq<Integer>> children, Map<Integer, Integer> parents) {
    this.rootId = rootId;
    this.content = content;
    this.children = children;
    this.parents = parents;
  }

  @Override
  public int rootId() {
    return rootId;
  }

  @Override
  public Map<Integer, Map<String, Content>> content() {
    return content;
  }

  @Override
  public Map<Integer, Seq<Integer>> parentToChildren() {
    return children;
  }

  @Override
  public Map<Integer, Integer> childToParent() {
    return parents;
  }

  @Override
  public MergeNodeTree updateAttribute(Integer node, String attributeName, String value) {
    return updateAttribute(node.intValue(), attributeName, m -> m.withValue(value));
  }

  @Override
  public MergeNodeTree updateAttribute(int node, String attributeName, Function<Content, Content> updater) {
    return updateNodeContent(node,
      nodeContent -> {
        // A missing attribute reaches updater as Content.EMPTY; if updater returns null, the
        // attribute is removed instead of stored.
        Content value = updater.apply(nodeContent.getOrElse(attributeName, Content.EMPTY));
        return value == null ? nodeContent.remove(attributeName) : nodeContent.put(attributeName, value);
      }
    );
  }

  @Override
  public MergeNodeTree updateNodeContent(int node, Function<Map<String, Content>, Map<String, Content>> updater) {
    // Throws NullPointerException with "node not found" for an unknown id.
    Map<String, Content> nodeContent = content().get(node).getOrNull();
    Preconditions.checkNotNull(nodeContent, "node not found");
    nodeContent = updater.apply(nodeContent);
    return new MergeNodeTree(rootId(), content().put(node, nodeContent), parentToChildren(), childToParent());
  }

  public MergeNodeTree deleteNode(int nodeId) {
    // can not delete the root of a tree
    if (parent(nodeId) == null) {
      return this;
    }
    // deleting a node ==> deleting child nodes recursively
    List<Integer> nodes = flatten(nodeId).collect(Collectors.toList());
    // Removes the whole subtree from all three maps, then drops nodeId from its parent's child
    // list.
    return new MergeNodeTree(
      rootId,
      content.removeAll(nodes),
      children.removeAll(nodes)
        .put(
          parent(nodeId),
          null,
          (siblings, ignored) -> siblings.remove(nodeId)
        ),
      parents.removeAll(nodes)
    );
  }

  private Stream<Integer> flatten(int nodeId) {
    return Stream.concat(
      Stream.of(nodeId),
      children(nodeId).stream().flatMap(this::flatten)
    );
  }

  public MergeNodeTree adoptNode(int newParentId, int pos, int childId) {
    Integer oldParentId = parents.get(childId).getOrNull();
    // With the same parent only the position changes, so moveChild is used and the child is not
    // listed twice.
    if (Objects.equals(oldParentId, newParentId)) {
      return moveChild(newParentId, pos, childId);
    } else {
      return new MergeNodeTree(
        rootId,
        content,
        children
          .put(oldParentId, null, (children, ignored) -> children.remove(childId))
          .put(newParentId, API.Seq(childId), (children, toAdd) -> pos == -1 ? children.appendAll(toAdd) : children.insertAll(pos, toAdd)),
        parents
          .put(childId, newParentId)
      );
    }
  }

  @NotNull
  private MergeNodeTree moveChild(int parentId, int pos, int childId) {
    Seq<Integer> children = this.children.get(parentId).getOrNull();
    int oldPos = children.indexOf(childId);
    if (pos == -1) {
      // The list still holds the child, so the last index after its removal is size-1. For
      // example, moving a in [a, b, c] with pos -1 gives [b, c, a].
      pos = children.size() - 1; // do not count yourself
    }
    children = children.removeAt(oldPos).insert(pos, childId);
    return new MergeNodeTree(
        rootId,
        content,
        this.children.put(parentId, children),
        parents
      );
  }

  @Override
  public Result<Integer> createChild(int parentId, int pos) {
    int id = MergeDocument.nextSequence();
    Seq<Integer> children = this.children.getOrElse(parentId, Vector.empty());
    // pos -1 appends; for example, with 2 existing children the new id lands at index 2.
    children = children.insert(pos == -1 ? children.size() : pos, id);
    return Result.create(
      new MergeNodeTree(
        rootId,
        content.put(id, createNode()),
        this.children.put(parentId, children),
        parents.put(id, parentId)
      ),
      id
    );
  }

  private Map<String, Content> createNode() {
    return API.Map(SELF, Content.EMPTY);
  }

  public MergeNodeTree shuffleChildren(int nodeId) {
    // Nodes without a child list are returned unchanged; otherwise the order is randomized by
    // Vavr's shuffle.
    if (!children.containsKey(nodeId)) {
      return this;
    }
    return new MergeNodeTree(
      rootId,
      content,
      children
        .put(nodeId, null, (children, ignored) -> children.shuffle()),
      parents
    );
  }
}
