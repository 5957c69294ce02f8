/*
 * Keeps only the renames that apply to an upgrade from the old product version to the new one. It
 * then hands them out as maps from old object to new object, one map per kind of object. Filtering
 * happens once, in the constructor.
 */
package com.elnovio.upgrade.apidiffs.model;

import com.elnovio.upgrade.products.versions.ProductInfo;

import io.vavr.collection.Seq;
import io.vavr.collection.Stream;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class ApiDiffs {
	private final Seq<ApiDiff> diffs;
	private final ProductInfo newProduct;
	private final ProductInfo oldProduct;

	public ApiDiffs(List<ApiDiff> diffs, ProductInfo oldProduct, ProductInfo newProduct) {
		// Both products must be set before the stream is built, because its filters read them and
		// may run during construction.
		this.newProduct = newProduct;
		this.oldProduct = oldProduct;
		this.diffs = Stream.ofAll(diffs)
				.filter(this::productMatches)
				.filter(this::versionMatches)
				.filter(diff -> !isRenamedEntityProperty(diff));
	}

	/**
	 * Collectors.toMap throws IllegalStateException when two kept diffs rename equal old objects.
	 */
	public <T extends ChangedObject> Map<ChangedObject, ChangedObject> renamesOfType(@NotNull Class<T> type) {
		return diffs
				.filter(diff -> type.isInstance(diff.getChangedFrom()))
				.collect(Collectors.toMap(ApiDiff::getChangedFrom, ApiDiff::getChangedTo));
	}

	/**
	 * Tells whether the diff renames a property of an entity type; such diffs are left out.
	 */
	private boolean isRenamedEntityProperty(ApiDiff diff) {
		return diff.getChangedFrom().getContainingClass().startsWith("entity.") &&
				diff.getChangedFrom() instanceof ChangedProperty;
	}

	private boolean versionMatches(ApiDiff diff) {
		// Keeps versions in the range (old, new]: an upgrade from 8.0.0 to 10.0.0 keeps 9.0.0 and
		// 10.0.0 but not 8.0.0.
		return diff.getVersion().map(version ->
				newProduct.getVersion().compareTo(version) >= 0 &&
						oldProduct.getVersion().compareTo(version) < 0)
				.orElse(false);
	}

	private boolean productMatches(ApiDiff diff) {
		return diff.getProduct().map(newProduct.getProduct()::equals).orElse(false);
	}
}
