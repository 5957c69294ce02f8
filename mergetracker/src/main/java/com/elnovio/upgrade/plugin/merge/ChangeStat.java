/*
 * Kinds of change counts that a merge status can report per item.
 */
package com.elnovio.upgrade.plugin.merge;

public enum ChangeStat {
    NonConflicting, ResolvedConflicts, UnresolvedConflicts
}
