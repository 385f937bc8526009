/*
 * Keeps a directed graph as a square int matrix that grows with every vertex; matrix[i][j] set to
 * 1 means an edge from i to j. Vertices go in first, and edges then refer to their positions.
 * trimEdge drops any edge whose target stays reachable by another path. Degree and neighbour
 * queries scan one column or row of the matrix.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A directed graph kept as an adjacency matrix; nodes are addressed by their index in the vertex list.
 */
public class MatrixGraph<T> implements Graph {

    /**
     * The position in this list is the node index used by edges and the matrix.
     */
    private final List<T> vertexList = new ArrayList<>();

    /**
     * Always size() by size(); add vertices only through insertVertex so the two stay in step.
     */
    private int[][] matrix = new int[0][0];

    /**
     * Vertices are inserted before edges so that every edge index already has a row and column.
     */
    public MatrixGraph(T[] vertices, Edge[] edges) {
        for (T vertex : vertices) {
            insertVertex(vertex);
        }
        for (Edge edge : edges) {
            insertEdge(edge);
        }
    }

    public int size() {
        return vertexList.size();
    }

    public List<T> getVertexList() {
        // Returns the live list and array, not copies; changes show through to the graph.
        return vertexList;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public void insertVertex(T vertex) {
        vertexList.add(vertex);
        int n = vertexList.size();
        // Each insert allocates a new n-by-n matrix and copies the old rows padded with zeros, so
        // the new row and column start empty. Building n vertices this way costs O(n^3) in total.
        int[][] grown = new int[n][n];
        for (int i = 0; i < matrix.length; i++) {
            grown[i] = Arrays.copyOf(matrix[i], n);
        }
        matrix = grown;
    }

    @Override
    public void insertEdge(Edge e) {
        insertEdge(e.getStart(), e.getDest());
    }

    public void insertEdge(int i, int j) {
        // Self-loops are ignored. Repeating an edge just sets the same 1 again, and an index at or
        // beyond size() throws ArrayIndexOutOfBoundsException.
        if (i != j) {
            matrix[i][j] = 1;
        }
    }

    @Override
    public void removeEdge(int i, int j) {
        matrix[i][j] = 0;
    }

    @Override
    public int inDegree(int i) {
        // Counts the nonzero entries in column i.
        return inNodeIndexes(i).size();
    }

    @Override
    public int outDegree(int i) {
        // Counts the nonzero entries in row i.
        return outNodeIndexes(i).size();
    }

    @Override
    public List<Integer> inNodeIndexes(int i) {
        List<Integer> indexes = new ArrayList<>();
        for (int k = 0; k < matrix.length; k++) {
            if (matrix[k][i] != 0) {
                indexes.add(k);
            }
        }
        return indexes;
    }

    @Override
    public List<Integer> outNodeIndexes(int i) {
        List<Integer> indexes = new ArrayList<>();
        for (int k = 0; k < matrix.length; k++) {
            if (matrix[i][k] != 0) {
                indexes.add(k);
            }
        }
        return indexes;
    }

    /**
     * 去掉可由其它路径到达的边（i->j 且另有 i->...->j）
     */
    public void trimEdge() {
        // Removes redundant edges one at a time and re-tests reachability on the graph as changed
        // so far.
        for (int i = 0; i < matrix.length; i++) {
            // The neighbour list is fetched once per i, before the inner loop changes row i.
            for (int j : outNodeIndexes(i)) {
                matrix[i][j] = 0;
                // Example with edges 0->1, 1->2 and 0->2. Removing 0->1 leaves 1 unreachable from
                // 0, so it is restored. Removing 0->2 still leaves 0->1->2, so it stays removed.
                if (!reachable(i, j, new boolean[matrix.length])) {
                    matrix[i][j] = 1;
                }
            }
        }
    }

    private boolean reachable(int from, int to, boolean[] visited) {
        // A node counts as reachable from itself.
        if (from == to) {
            return true;
        }
        // Depth-first search; each caller passes a fresh visited array so that cycles end.
        visited[from] = true;
        for (int k : outNodeIndexes(from)) {
            if (!visited[k] && reachable(k, to, visited)) {
                return true;
            }
        }
        return false;
    }
}
