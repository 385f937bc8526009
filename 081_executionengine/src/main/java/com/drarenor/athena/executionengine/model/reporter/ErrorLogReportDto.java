package com.drarenor.athena.executionengine.model.reporter;

import lombok.Data;

/**
 * An execution error as reported to the platform's error log.
 */
@Data
public class ErrorLogReportDto implements ReporterDto {
    private String appCode;
    private String appName;
    private String messageId;
    private String pixBackendId;
    private String description;
    private String content;
    private String extend;
    /**
     * token and routerKey travel with the report; elsewhere in this module routerKey carries the
     * tenant id.
     */
    private String token;
    private String routerKey;
}
