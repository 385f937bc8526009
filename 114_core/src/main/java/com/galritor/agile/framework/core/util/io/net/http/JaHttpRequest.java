package com.galritor.agile.framework.core.util.io.net.http;

import com.galritor.agile.framework.core.dapper.meta.DapperAnnotation;

import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * A request with a body is sent as a JSON POST, one without as a GET.
 */
@Getter
@Builder
public class JaHttpRequest {

    private String url;

    private Map<String, String> headers;

    private String body;

    @Builder.Default
    private long timeoutMs = 10000L;

    /**
     * 本次调用的追踪策略
     */
    private DapperAnnotation dapperPolicy;
}
