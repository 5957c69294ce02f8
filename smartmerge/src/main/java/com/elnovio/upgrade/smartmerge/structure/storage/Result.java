/*
 * Pairs a new tree with a value from the operation that produced it, such as a created child's id.
 */
package com.elnovio.upgrade.smartmerge.structure.storage;

public class Result<V>
{
  private final MergeNodeTree _tree;
  private final V _value;

  private Result( MergeNodeTree tree, V value )
  {
    _tree = tree;
    _value = value;
  }

  public static <V> Result<V> create( MergeNodeTree tree, V value )
  {
    return new Result<>( tree, value );
  }

  public MergeNodeTree tree()
  {
    return _tree;
  }

  public V value()
  {
    return _value;
  }
}
