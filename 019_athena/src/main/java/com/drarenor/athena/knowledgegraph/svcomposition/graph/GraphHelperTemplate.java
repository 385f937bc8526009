/*
 * Base for strategies that add edges for one action of a service composition. It also finds the
 * start node of a built MatrixGraph.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Builds the edges of a service-composition graph from its action nodes.
 */
public abstract class GraphHelperTemplate {

    /**
     * 第一个没有入边的节点
     */
    public static int getFirstNodeIndex(MatrixGraph<Map> graph) {
        // Scans from index 0 upward, so the lowest-indexed node without an in-edge wins when
        // several qualify.
        for (int i = 0; i < graph.size(); i++) {
            if (graph.inDegree(i) == 0) {
                return i;
            }
        }
        // An empty graph, or one where every node has an in-edge (for example a cycle), still
        // gives 0.
        return 0;
    }

    /**
     * Implementations append edges from item's index into edgeList. Edges may only target ids in
     * actionIds, with their indexes looked up in actionMap.
     */
    public abstract void processNodeAndEdges(Map<String, Map> actionMap, Set<String> actionIds, List<Edge> edgeList,
                                             HashMap item, String queryActionId);
}
