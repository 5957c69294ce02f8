/*
 * Lists the supported products, each with a display name; fromCode upper-cases a code and throws
 * IllegalArgumentException when no constant matches.
 */
package com.elnovio.upgrade.common.products;

public enum Product {
	AB("ContactManager"),
	BC("BillingCenter"),
	CC("ClaimCenter"),
	PC("PolicyCenter"),
	PX("ExampleCenter");

	private final String displayName;

	private Product(String displayName) {
		this.displayName = displayName;
	}

	public static Product fromCode(String code){
		return valueOf(code.toUpperCase());
	}

	public String displayName() {
		return displayName;
	}
}
