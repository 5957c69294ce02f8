package com.elnovio.upgrade.smartmerge.texttree.spi;

import com.elnovio.upgrade.smartmerge.structure.MergeNode;

import java.util.Comparator;

/**
 * A mapping between nodes in an external model tree and a text tree.
 */
public interface Mapping {
	interface Builder {
		Builder verbatim(String text);

		Builder simple(TextPointer ptr);

		Builder composite(Object key);
	}

	void build(Builder builder, Object source, int childIndex);

	Mapping forSave();

	/**
	 * Define a comparator to be used to figure out in what place to insert some
	 * text
	 */
	default Mapping withComparator(Comparator<MergeNode> comparator) {
		/* Do nothing by default */
		return this;
	}

	/**
	 * Returns false to match the default withComparator, which ignores the comparator it is given.
	 */
	default boolean hasComparator() {
		return false;
	}
}
