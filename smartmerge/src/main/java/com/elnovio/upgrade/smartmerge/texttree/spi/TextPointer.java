/*
 * Describes a piece of text that can be read, replaced and adapted before insertion; permission to
 * replace defaults to editability, and the hint is null by default and for any non-pointer source.
 */
package com.elnovio.upgrade.smartmerge.texttree.spi;

public interface TextPointer {
	boolean isEditable();

	default boolean canReplaceWith(int offset, int deleted, String inserted) {
		return isEditable();
	}

	String getText();

	void setText(String text);

	String transformInsertion(String text);

	default Object getHint() {
		return null;
	}

	static Object getHint(Object source) {
		return source instanceof TextPointer
				? ((TextPointer) source).getHint()
				: null;
	}
}
