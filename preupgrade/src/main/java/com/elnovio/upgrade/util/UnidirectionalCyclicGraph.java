package com.elnovio.upgrade.util;

/**
 * A directed graph that may hold cycles; UnidirectionalCyclicGraphUtil reads the values of its nodes.
 */
public class UnidirectionalCyclicGraph {

    /**
     * A node of the graph, holding one value.
     */
    public static class Node<T> {
        private final T _value;

        public Node(final T value) {
            _value = value;
        }

        public T getValue() {
            return _value;
        }
    }
}
