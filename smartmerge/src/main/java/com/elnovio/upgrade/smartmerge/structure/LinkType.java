/*
 * Identifies which of the four trees (base, left, right or merged) a node sits in.
 */
package com.elnovio.upgrade.smartmerge.structure;

public enum LinkType {
  BASE, LEFT, RIGHT, MERGED
}
