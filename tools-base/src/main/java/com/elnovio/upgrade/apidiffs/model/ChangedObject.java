/*
 * A renamed item; its containing class defaults to an empty string.
 */
package com.elnovio.upgrade.apidiffs.model;

public interface ChangedObject {
	String getName();

	default String getContainingClass() {
		return "";
	}
}
