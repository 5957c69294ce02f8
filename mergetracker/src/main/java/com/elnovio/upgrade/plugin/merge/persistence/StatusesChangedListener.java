/*
 * Callback that receives the paths whose statuses may need refreshing.
 */
package com.elnovio.upgrade.plugin.merge.persistence;

@FunctionalInterface
public interface StatusesChangedListener {

	void refreshStatuses(Iterable<String> pathsMightHaveChanged);

}
