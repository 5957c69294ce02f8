package com.elnovio.upgrade.agent.base.analyzers.spi;

import com.elnovio.upgrade.common.text.TransformationBuilder;

/**
 * Upgrader of "uses" lists (at head of program).
 */
public interface UsesUpgrader {

  /**
   * Returns the name to write for the given type.
   */
  public String renderType(String nativeTypeName);

  /**
   * Adds an entry to the <pre>uses</pre> list.
   *
   * @return true if added successfully
   */
  public boolean addUses(String nativeClassName);

  /**
   * Removes an entry from <pre>uses</pre> list.
   */
  public void removeUses(String nativeClassName);


  /**
   * Applies the collected changes to the builder.
   */
  public void apply(TransformationBuilder builder);
}
