/*
 * Configures one collection executor: where to send requests, the headers, the loop parameters,
 * and the scripts applied to the request and the response. Three getters take an
 * AssemblyProp.DataCollector and fall back to its values when this executor leaves pageSize,
 * stepSpan or startTime unset. The nested Retry class holds the retry policy.
 */
package com.drarenor.athena.datacollect.model;

import com.drarenor.athena.config.AssemblyProp;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 采集执行器配置；未配置的分页、步长与起始时间取 AssemblyProp.DataCollector 的默认值
 */
@Data
public class CollectExecutorProp {
    /**
     * 执行器类型，如 http
     */
    private String type;
    private String url;
    private Map<String, Object> headers;
    private List<Map<String, Object>> loopParams;
    private String requestScript;
    private String responseScript;
    private Integer pageSize;
    private Duration stepSpan;
    private LocalDateTime startTime;
    private Retry retry;

    /**
     * A null field means unset, so the collector-wide value is used. For example, pageSize null
     * with a collector page size of 100 gives 100.
     */
    public int getPageSize(AssemblyProp.DataCollector collectorProp) {
        return pageSize != null ? pageSize : collectorProp.getPageSize();
    }

    /**
     * The fallback reads the collector's stepSpan. The executor's own field of the same name is
     * exposed under the name step duration.
     */
    public Duration getStepDuration(AssemblyProp.DataCollector collectorProp) {
        return stepSpan != null ? stepSpan : collectorProp.getStepSpan();
    }

    public LocalDateTime getStartTime(AssemblyProp.DataCollector collectorProp) {
        return startTime != null ? startTime : collectorProp.getStartTime();
    }

    /**
     * 请求重试：interval、maxInterval 单位毫秒，multiplier 大于 1 时指数退避
     */
    @Data
    public static class Retry {
        private boolean enabled;
        /**
         * These defaults apply when retry is configured but a field is left out. Retry is used
         * only when enabled is true.
         */
        private int maxAttempts = 3;
        private long interval = 1000L;
        private long maxInterval = 10000L;
        /**
         * At 1.0 the wait stays fixed at interval. At 2.0 the waits go 1000, 2000, 4000 and 8000
         * ms, then stop at the 10000 ms maxInterval.
         */
        private double multiplier = 1.0;
    }
}
