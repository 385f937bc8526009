/*
 * Collects the execution records of one run: action execution entries grouped under string keys
 * and also in a flat list, plus one metric execution record. All three fields start non-null.
 * Every getter returns the held object itself, so a caller that adds to the returned list or map
 * changes this RunInfo directly.
 */
package com.drarenor.athena.executionengine.core.container;

import com.drarenor.athena.executionengine.dto.runinfo.ActionExecutionDto;
import com.drarenor.athena.executionengine.dto.runinfo.MetricExecutionDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunInfo {

    private Map<String, List<ActionExecutionDto>> actionExecutionMap = new HashMap<>();

    private List<ActionExecutionDto> actionExecutionDtos = new ArrayList<>();

    private MetricExecutionDto metricExecutionDto = new MetricExecutionDto();

    public MetricExecutionDto getMetricExecutionDto() {
        return metricExecutionDto;
    }

    public void setMetricExecutionDto(MetricExecutionDto metricExecutionDto) {
        this.metricExecutionDto = metricExecutionDto;
    }

    public List<ActionExecutionDto> getActionExecutionDtos() {
        return actionExecutionDtos;
    }

    public void setActionExecutionDtos(List<ActionExecutionDto> actionExecutionDtos) {
        this.actionExecutionDtos = actionExecutionDtos;
    }

    public Map<String, List<ActionExecutionDto>> getActionExecutionMap() {
        return actionExecutionMap;
    }

    /**
     * Replaces the map outright rather than merging into it; passing null makes the getter return
     * null afterwards.
     */
    public void setActionExecutionMap(Map<String, List<ActionExecutionDto>> actionExecutionMap) {
        this.actionExecutionMap = actionExecutionMap;
    }

}
