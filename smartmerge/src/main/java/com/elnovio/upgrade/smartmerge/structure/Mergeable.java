/*
 * Gets and sets one value with its merge status and resolution; the status and resolution getters
 * are annotated never null.
 */
package com.elnovio.upgrade.smartmerge.structure;

import org.jetbrains.annotations.NotNull;

public interface Mergeable {
	String getValue();
	void setValue(String value);

	@NotNull
	MergeStatus getMergeStatus();
	void setMergeStatus(@NotNull MergeStatus mergeStatus);

	@NotNull
	Resolution getResolution();
	void setResolution(@NotNull Resolution resolution);
}
