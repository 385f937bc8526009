package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

import lombok.Data;

@Data
public class Chain {

    private Object nextIndex;

    private Object preIndex;
}
