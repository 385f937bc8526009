/*
 * Holds one task together with its project and iteration dates, hours, assignees and timestamps as
 * a serializable value object. Lombok generates the accessors, equals, hashCode, toString and both
 * constructors. The class computes nothing, so the date strings and the progress and rate strings
 * must be filled in ready-formatted by whoever builds it.
 */
package com.drarenor.athena.dtdapp.pojo.vo.ztkanban;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * The all-args constructor takes its parameters in field declaration order, so reordering or
 * inserting fields shifts the arguments of positional callers.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class ZtTaskProjectVO implements Serializable {

    /**
     * Kept fixed so that serialized instances still match this class; changing it makes previously
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 7495288792967905608L;

    private Integer id; // 任务id

    private String projectId; // 项目id

    private String projectName; // 项目名称

    private LocalDate projectBegin; // 项目预计开始日期

    private LocalDate projectEnd; // 项目预计结束日期

    private String projectStatus; // 项目状态

    private Integer execution; // 迭代id

    private String executionName; // 迭代名称

    private LocalDate executionBegin; // 迭代预计开始日期

    private LocalDate executionEnd; // 迭代预计结束日期

    private String name; // 任务名称

    private String type; // 任务类型

    private String typeName; // 任务类型中文

    private BigDecimal estimate; // 预计工时

    private BigDecimal consumed; // 已用工时

    /**
     * Unlike the BigDecimal hour fields, this is a Float, so arithmetic with estimate or consumed
     * needs a conversion.
     */
    private Float left; // 剩余工时

    private LocalDate estStarted; // 预计开始日期

    private String estStartedStr; // 预计开始日期字符串

    private LocalDate deadline; // 预计结束日期

    private String deadlineStr; // 预计结束日期字符串

    private String assignedTO; // 指派给

    private String finishedBy; // 完成者

    private String realname; // 任务负责人姓名

    private String role; // 任务负责角色

    private LocalDateTime realStarted; // 实际开始日期包含时间

    private LocalDateTime finishedDate; // 实际结束日期包含时间

    private LocalDateTime openedDate; // 任务创建日期

    private String taskProgress;  // 任务进度

    private String workHourDeviationRate;  // 工时偏差率

    private String expectedUtilizationRate;  // 计划利用率

    private String actualUtilizationRate;  // 实际利用率
}
