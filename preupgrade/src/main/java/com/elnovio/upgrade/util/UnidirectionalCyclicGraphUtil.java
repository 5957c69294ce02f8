/*
 * Maps graph nodes to their values in the collection's iteration order; an empty collection gives
 * an empty list.
 */
package com.elnovio.upgrade.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UnidirectionalCyclicGraphUtil {
    public static <T> List<T> getNodeValues(final Collection<UnidirectionalCyclicGraph.Node<T>> nodes) {
        final List<T> list = new ArrayList<>();
        for (final UnidirectionalCyclicGraph.Node<T> node : nodes) {
            list.add(node.getValue());
        }
        return list;
    }
}
