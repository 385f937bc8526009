/*
 * Counts template executions per wall-clock minute in a static map keyed by time truncated to the
 * minute, so totals can be summed over a time range later. recordExecution increments the current
 * minute's count and returns the current Cadence workflow ID, so it has to run inside workflow
 * code. Once the map holds three days of minute buckets, it is emptied completely before the next
 * count.
 */
package com.drarenor.athena.sccommon.util;

import com.uber.cadence.workflow.Workflow;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TemplateExecutionCounter {

    private static final Logger LOGGER = LoggerFactory.getLogger(TemplateExecutionCounter.class);

    /**
     * 60*24*3 = 4320 minute buckets, i.e. three days. The map's initial capacity of 5761 is above
     * that.
     */
    private static final int MAX_COUNTER_SIZE = 60*24*3;
    private static final Map<LocalDateTime, Integer> EXECUTION_COUNTER_MAP = new ConcurrentHashMap<>(5761);

    public synchronized static String recordExecution() {
        LocalDateTime now = LocalDateTime.now();
        // Reaching the limit wipes all history, not just the oldest minute, so range queries after
        // a clear see only new counts.
        if (EXECUTION_COUNTER_MAP.size() >= MAX_COUNTER_SIZE) {
            clear();
        }
        int count = EXECUTION_COUNTER_MAP.getOrDefault(
                now.truncatedTo(ChronoUnit.MINUTES),
                0
        );

        EXECUTION_COUNTER_MAP.put(
                now.truncatedTo(ChronoUnit.MINUTES),
                count + 1
                );

        LOGGER.info("Template executed at {}. Total count in this minute: {}", now, count + 1);

        return Workflow.getWorkflowInfo().getWorkflowId();
    }

    public synchronized static int getExecutionCountInPeriod(LocalDateTime start, LocalDateTime end) {

        int totalCount = 0;
        for (Map.Entry<LocalDateTime, Integer> entry: EXECUTION_COUNTER_MAP.entrySet()) {
            LocalDateTime key = entry.getKey();
            // Both bounds are exclusive on minute keys. With start 10:00 and end 10:05, buckets
            // 10:01 to 10:04 are counted, but 10:00 and 10:05 are not.
            if (key.isAfter(start) && key.isBefore(end)) {
                totalCount += entry.getValue();
            }
        }
        return totalCount;
    }

    public static void logExecutionCountsInPeriod(LocalDateTime start, LocalDateTime end) {
        int count = getExecutionCountInPeriod(start, end);
        LOGGER.info("The total count of template execution between {} and {} is {}", start, end, count);
    }

    public static void clear() {
        EXECUTION_COUNTER_MAP.clear();
        LOGGER.info("Template execution counts cleared at {}.", LocalDateTime.now());
    }

}
