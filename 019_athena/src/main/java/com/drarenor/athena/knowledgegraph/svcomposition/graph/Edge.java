package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A directed edge between two node indexes.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Edge {

    /**
     * Indexes into the vertex list; an edge with start equal to dest is dropped by MatrixGraph.
     */
    private int start;

    private int dest;
}
