/*
 * ConfigItemCollectionsMerger assigns PROPERTIES only to '.properties' paths, and TOP to all
 * others.
 */
package com.elnovio.upgrade.plugin.merge;

public enum Stacking {
  TOP,
  PROPERTIES
}
