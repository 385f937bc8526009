/*
 * Keeps the MatrixGraph passed to its constructor in a private field for the class's methods to
 * work on.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.graph;

public class MatrixGraphBPMManager {

    private MatrixGraph matrixGraph;

    public MatrixGraphBPMManager(MatrixGraph matrixGraph) {
        this.matrixGraph = matrixGraph;
    }

    public void removeUnnecessarySingleEdge() {
    }
}
