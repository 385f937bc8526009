/*
 * Lombok data holder for one DAP log record, which DapLogUtils builds and DapLogService writes as
 * JSON.
 */
package com.drarenor.athena.esp.sdk.dap.log.dto;

import com.drarenor.athena.esp.sdk.dap.log.LogItemType;
import lombok.Data;

import java.util.Map;

@Data
public class DapLogDto {

    private LogItemType type;

    /**
     * Epoch milliseconds.
     */
    private Long time;

    private String reqId;

    private String tenantId;

    private String serviceProd;

    private String serviceName;

    private String url;

    private String source;

    private Map<String, Object> headers;

    private String body;
}
