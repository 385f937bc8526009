package com.drarenor.athena.executionengine.dto.runinfo;

import lombok.Data;

/**
 * The metric of a debug run and the id its action executions are kept under.
 */
@Data
public class MetricExecutionDto {
    private String metricId;
    /**
     * Both stay null until set.
     */
    private String uuid;
}
