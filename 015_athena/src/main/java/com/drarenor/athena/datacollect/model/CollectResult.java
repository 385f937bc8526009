/*
 * Summarises one collection run for storage in JobExecutionRecord. Both factories copy the
 * counters from the CollectContext and stamp the end time at the moment of the call. They differ
 * only in the success flag and, for a failure, the exception message.
 */
package com.drarenor.athena.datacollect.model;

import com.drarenor.athena.datacollect.context.CollectContext;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 一次采集的结果
 */
@Data
public class CollectResult {
    private boolean success;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private Integer totalCount;
    private Integer consumedCount;
    private Integer totalPages;
    private Integer totalSteps;
    private String errorMsg;

    public static CollectResult buildSuccess(CollectContext context, LocalDateTime startTime) {
        CollectResult result = build(context, startTime);
        result.setSuccess(true);
        return result;
    }

    /**
     * errorMsg is the exception's message, so it is null when the exception was thrown without a
     * message.
     */
    public static CollectResult buildFailed(Exception e, CollectContext context, LocalDateTime startTime) {
        CollectResult result = build(context, startTime);
        result.setSuccess(false);
        result.setErrorMsg(e.getMessage());
        return result;
    }

    /**
     * The counters are copied as they stand when this is called. A failed run therefore reports
     * how far it got before it stopped.
     */
    private static CollectResult build(CollectContext context, LocalDateTime startTime) {
        CollectResult result = new CollectResult();
        result.setStartTime(startTime);
        result.setEndTime(LocalDateTime.now());
        result.setTotalCount(context.getTotalRecords());
        result.setConsumedCount(context.getConsumedRecords());
        result.setTotalPages(context.getTotalPages());
        result.setTotalSteps(context.getTotalSteps());
        return result;
    }
}
