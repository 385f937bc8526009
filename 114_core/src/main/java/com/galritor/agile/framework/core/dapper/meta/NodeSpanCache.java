package com.galritor.agile.framework.core.dapper.meta;

import lombok.Builder;
import lombok.Getter;

/**
 * The per-method part of a node span.
 */
@Getter
@Builder
public class NodeSpanCache {

    private NodeKind nodeKind;

    private DapperAnnotation dapperAnnotation;

    /**
     * Holds no trace id, span id or time. Those belong to each NodeSpan.
     */
    private String id;
}
