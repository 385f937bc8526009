/*
 * Holds one person's task totals: project ids and names, progress, the earliest start and latest
 * end dates, summed estimated and consumed hours, and rates held as String. Lombok supplies
 * accessors and both constructors. The all-fields constructor takes all fourteen fields in
 * declaration order, so reordering or inserting fields changes its signature for every caller.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p> 任务汇总 </p>
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ZtTaskTotalVO implements Serializable {
    /**
     * The planned start and deadline exist both as LocalDate and as String fields, and nothing
     * here links them, so setting one leaves its partner unchanged.
     */
    private static final long serialVersionUID = -7127297678294000179L;
    /**
     * 项目集合
     */
    private List<String> projectIdList;
    /**
     * 项目集合名称
     */
    private List<String> projectNameList;
    /**
     * 任务进度
     */
    private String taskProgress;
    /**
     * 预计开始：该人员所有任务中最小时间
     */
    private LocalDate earliestEstStarted;
    /**
     * 预计开始：该人员所有任务中最小时间（字符串）
     */
    private String earliestEstStartedStr;
    /**
     * 预计结束：该人员所有任务中最大时间
     */
    private LocalDate latestDeadline;
    /**
     * 预计结束：该人员所有任务中最大时间（字符串）
     */
    private String latestDeadlineStr;
    /**
     * 实际开始：该人员所有任务中最小时间
     */
    private LocalDateTime earliestRealStarted;
    /**
     * 实际完成：该人员所有任务中最大时间
     */
    private LocalDateTime latestFinishedDate;
    /**
     * 预计工时汇总
     */
    private BigDecimal estimate;
    /**
     * 实耗工时汇总
     */
    private BigDecimal consumed;
    /**
     * 工时偏差率
     */
    private String workHourDeviationRate;
    /**
     * 预计利用率
     */
    private String expectedUtilizationRate;
    /**
     * 实际利用率
     */
    private String actualUtilizationRate;

}
