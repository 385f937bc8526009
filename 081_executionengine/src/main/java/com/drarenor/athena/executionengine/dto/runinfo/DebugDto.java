/*
 * Pairs a map from string keys to lists of action execution records with one metric execution
 * record, the same shapes RunInfo holds, as a single object.
 */
package com.drarenor.athena.executionengine.dto.runinfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DebugDto {
    /**
     * The only constructor assigns this field, so the empty HashMap here is always replaced by the
     * argument, which may be null.
     */
    private Map<String, List<ActionExecutionDto>> actionExecutionDtosMap = new HashMap<>();
    private MetricExecutionDto metricExecutionDto;

    public DebugDto(Map<String, List<ActionExecutionDto>> actionExecutionDtosMap, MetricExecutionDto metricExecutionDto) {
        this.actionExecutionDtosMap = actionExecutionDtosMap;
        this.metricExecutionDto = metricExecutionDto;
    }

    public Map<String, List<ActionExecutionDto>> getActionExecutionDtosMap() {
        return actionExecutionDtosMap;
    }

    public void setActionExecutionDtosMap(Map<String, List<ActionExecutionDto>> actionExecutionDtosMap) {
        this.actionExecutionDtosMap = actionExecutionDtosMap;
    }

    public MetricExecutionDto getMetricExecutionDto() {
        return metricExecutionDto;
    }

    public void setMetricExecutionDto(MetricExecutionDto metricExecutionDto) {
        this.metricExecutionDto = metricExecutionDto;
    }
}
