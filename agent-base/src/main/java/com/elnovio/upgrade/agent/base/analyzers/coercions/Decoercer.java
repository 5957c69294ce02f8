/*
 * Strategy that rewrites one kind of coercion site into explicit code.
 */
package com.elnovio.upgrade.agent.base.analyzers.coercions;

public interface Decoercer {
  String name();
  void transform(CoercionsUpgrader upgrader);
  boolean isReal(CoercionSite site);
}
