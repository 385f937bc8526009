package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import lombok.Data;

@Data
public class MatrixGraph {
}
