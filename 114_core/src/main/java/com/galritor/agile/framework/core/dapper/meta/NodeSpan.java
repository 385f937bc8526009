package com.galritor.agile.framework.core.dapper.meta;

import com.galritor.agile.framework.core.dapper.log.JaMDC;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

/**
 * One traced call; trace id, span id and start time are taken on the calling thread.
 */
@Getter
@Setter
@Builder
public class NodeSpan {

    private NodeKind nodeKind;

    private DapperAnnotation dapperAnnotation;

    private String id;

    private String requestId;

    @Builder.Default
    private String traceId = JaMDC.get();

    @Builder.Default
    private Integer spanId = JaMDC.incrSpanId();

    @Builder.Default
    private long timestamp = System.currentTimeMillis();
}
