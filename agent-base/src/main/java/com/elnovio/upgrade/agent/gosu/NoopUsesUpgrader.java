/*
 * A UsesUpgrader that leaves type names as given, never adds or removes a uses statement, and
 * makes no edits in apply. It is shared through INSTANCE because the constructor is private.
 */
package com.elnovio.upgrade.agent.gosu;

import com.elnovio.upgrade.agent.base.analyzers.spi.UsesUpgrader;
import com.elnovio.upgrade.common.text.TransformationBuilder;

public class NoopUsesUpgrader implements UsesUpgrader {

  public static final NoopUsesUpgrader INSTANCE = new NoopUsesUpgrader();

  private NoopUsesUpgrader() {
  }

  @Override
  public String renderType(String typeName) {
    return typeName;
  }

  @Override
  public boolean addUses(String typeName) {
    return false;
  }

  @Override
  public void removeUses(String typeName) {
  }

  @Override
  public void apply(TransformationBuilder builder) {
  }
}
