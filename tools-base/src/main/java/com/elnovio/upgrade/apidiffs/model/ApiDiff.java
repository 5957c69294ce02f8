/*
 * Holds one parsed rename: the old and new objects, an optional version and product that decide
 * whether it applies, and a free-text comment. The constructor stores its values as given and
 * checks none of them.
 */
package com.elnovio.upgrade.apidiffs.model;

import com.elnovio.upgrade.common.products.Product;
import com.elnovio.upgrade.common.version.Version;

import java.util.Optional;

public class ApiDiff {
	private final ChangedObject changedFrom;
	private final ChangedObject changedTo;

	/**
	 * If the version or the product is empty, ApiDiffs drops the diff, because its filters default
	 * to false.
	 */
	private final Optional<Version> version;

	private final Optional<Product> product;

	private final String comment;

	public ApiDiff(ChangedObject changedFrom,
	               ChangedObject changedTo,
	               Optional<Version> version,
	               Optional<Product> product,
	               String comment) {
		this.changedFrom = changedFrom;
		this.changedTo = changedTo;
		this.version = version;
		this.product = product;
		this.comment = comment;
	}

	public ChangedObject getChangedFrom() {
		return changedFrom;
	}

	public ChangedObject getChangedTo() {
		return changedTo;
	}

	public Optional<Version> getVersion() {
		return version;
	}

	public Optional<Product> getProduct() {
		return product;
	}

	public String getComment() {
		return comment;
	}
}
