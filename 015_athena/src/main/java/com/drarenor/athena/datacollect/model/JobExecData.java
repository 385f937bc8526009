package com.drarenor.athena.datacollect.model;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 任务执行时的业务参数
 * - lastCollectTime: 最近一次采集的采集时间
 * - startTime: 采集开始时间
 * - endTime: 采集结束时间
 * - pageNo: 页码
 * - loopIndex: 循环下标
 * - stepStartTime: 当前步骤开始时间
 * - stepEndTime: 当前步骤结束时间
 */
@Data
public class JobExecData {

    /**
     * 最近一次采集的采集时间
     */
    private LocalDateTime lastCollectTime;

    /**
     * 采集开始时间
     */
    private LocalDateTime startTime;

    /**
     * 采集结束时间
     */
    private LocalDateTime endTime;

    /**
     * 页码
     */
    private Integer pageNo;

    /**
     * 循环下标
     */
    private Integer loopIndex;

    // ========== 采集步骤参数 ==========

    /**
     * 当前步骤开始时间
     */
    private LocalDateTime stepStartTime;

    /**
     * 当前步骤结束时间
     */
    private LocalDateTime stepEndTime;
}
