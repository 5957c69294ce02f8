package com.elnovio.upgrade.common.products;

public enum Release {
	/**
	 * Declaration order defines isBefore and isAfter; inserting or reordering constants changes
	 * both.
	 */
	CARBON, DIAMOND, EMERALD, FERRITE, GRANITE, HALITE;

	public boolean isBefore(Release other) {
		return this.ordinal() < other.ordinal();
	}

	public boolean isAfter(Release other) {
		return this.ordinal() > other.ordinal();
	}
}
