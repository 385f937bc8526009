package com.drarenor.athena.knowledgegraph.svcomposition.bpm;

/**
 * Node kinds stored under "type" in the vertex maps. The maps are compared with ==, so an enum
 * constant must be stored, not its name.
 */
public enum NodeType {
    // start
    START,
    // end
    END,
    // user task like userTask
    USER,
    // restful service task
    SERVICE,
    // parallel gateway
    PARAGATEWAY,
}
