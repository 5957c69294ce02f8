package com.elnovio.upgrade.products.modules;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GraphUtil {

  /**
   * Topological sort using depth-first search.
   *
   * @param topNodes the top nodes of the directed acyclic graph
   * @return ordered list of nodes, starting with the top nodes, ending with the leafs
   */
  public static List<String> topologicalSort(Multimap<String, String> graph, String... topNodes) {
    List<String> result = new ArrayList<>();
    Set<String> temporary = new HashSet<>(); // temporary markers
    Set<String> marked = new HashSet<>(); // permanent markers

    for (String topNode : topNodes) {
      topologicalSortVisit(topNode, graph, temporary, marked, result);
    }

    // Nodes are added after their dependencies (post-order), so reversing puts dependents first.
    // Example: configuration→a→b gives [b, a, configuration], then [configuration, a, b].
    return Lists.reverse(result);
  }


  private static void topologicalSortVisit(String n, Multimap<String, String> graph,
                                           Set<String> temporary, Set<String> marked, List<String> result) {
    // A node still marked temporary is on the current DFS path, so reaching it again closes a
    // cycle.
    if (temporary.contains(n)) {
      // means the graph is not a directed-acyclic graph (DAG), there is a circular dependency
      throw new IllegalArgumentException(String.format(
        "Module graph is not a directed acyclic graph, circular dependency found involving node '%s'", n));
    }
    if (!marked.contains(n)) {
      temporary.add(n);
      for (String m : graph.get(n)) {
        topologicalSortVisit(m, graph, temporary, marked, result);
      }
      marked.add(n);
      temporary.remove(n);
      result.add(n);
    }
  }
}
