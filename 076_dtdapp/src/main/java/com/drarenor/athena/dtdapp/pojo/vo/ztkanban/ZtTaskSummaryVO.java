/*
 * Carries team-wide task totals as a serializable data holder. Lombok generates accessors,
 * equals/hashCode/toString, an empty constructor and an all-fields constructor whose parameters
 * follow field declaration order. Counts are long, hours are BigDecimal and the three rates are
 * held as String.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p> 任务汇总 </p>
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ZtTaskSummaryVO implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable; changing it makes Java deserialization of
     * earlier streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 3381965626655858599L;

    /**
     * 参与人员数量
     */
    private long personNum;
    /**
     * 开发人员数量
     */
    private long devNum;
    /**
     * 测试人员数量
     */
    private long qaNum;
    /**
     * 可用时长
     */
    private long availableDuration;
    /**
     * 预计工时汇总
     */
    private BigDecimal totalEstimate;
    /**
     * 实耗工时汇总
     */
    private BigDecimal totalConsumed;
    /**
     * 工时偏差率
     */
    private String totalWorkHourDeviationRate;
    /**
     * 预计利用率
     */
    private String totalExpectedUtilizationRate;
    /**
     * 实际利用率
     */
    private String totalActualUtilizationRate;


}
