/*
 * Declares a directed graph over integer node indexes, with edge insertion and removal plus
 * per-node degree and neighbour-index queries.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import java.util.List;

public interface Graph {

    void insertEdge(Edge e);

    void removeEdge(int i, int j);

    int inDegree(int i);

    int outDegree(int i);

    List<Integer> inNodeIndexes(int i);

    List<Integer> outNodeIndexes(int i);
}
