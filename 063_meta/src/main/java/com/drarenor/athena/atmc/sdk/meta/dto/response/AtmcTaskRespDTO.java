/*
 * Holds one to-do task returned by the control center as a Serializable data object, with no logic
 * of its own; Lombok generates the getters, setters, builder and both constructors. Most fields
 * are wrapper types and so may be null, while emergency is a primitive int that defaults to 0.
 * readCount starts at 0 only through the no-argument constructor; the Lombok builder ignores field
 * initializers without @Builder.Default, so a built instance has null readCount unless it is set.
 * Some times are LocalDateTime, while others (dueTime, startEndDate, dueDateName) are plain
 * strings. businessUnit is a fastjson JSONObject and dueDateTimeDistance is a raw Map, so their
 * contents are not type-checked here.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.alibaba.fastjson.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Map;

/**
 * 控制中心返回任务信息DTO
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AtmcTaskRespDTO implements Serializable {

    /**
     * 待办任务id
     */
    private Long id;

    /**
     * 待办任务名称
     */
    private String name;

    /**
     * 待办任务的目标单据ID
     */
    private String targetId;

    /**
     * 待办任务的目标单据名称
     */
    private String targetName;

    /**
     * 待办任务id
     */
    private String tmTaskId;

    /**
     * 待办任务负责人
     */
    private String personInCharge;

    /**
     * 待办任务所在租户id
     */
    private String tenantId;

    /**
     * 待办任务开始时间
     */
    private LocalDateTime startTime;

    /**
     * 待办任务结束时间
     */
    private LocalDateTime endTime;

    /**
     * 待办任务优先级
     */
    private Integer importance;

    /**
     * 待办任务所属主待办任务id
     */
    private Long mainTaskId;

    /**
     * 待办任务来源名称
     */
    private String sourceName;

    /**
     * 待办任务来源某ids
     */
    private String sourceIds;

    /**
     * 待办任务创建时间
     */
    private LocalDateTime createTime;

    /**
     * 待办任务状态
     */
    private Integer state;

    /**
     * 待办任务所属应用模块
     */
    private JSONObject businessUnit;

    /**
     * 待办完成上报标志
     */
    private Boolean completedReport;

    /**
     * 待办任务关闭时间
     */
    private LocalDateTime closedTime;

    /**
     * 待办截止时间
     */
    private LocalDateTime dueDate;

    /**
     * 待办起始/结束时间，工时单用
     */
    private String startEndDate;

    /**
     * 待办截至时间显示，卡片中关联任务用
     */
    private String dueDateName;

    /**
     * Athena子任务总数
     */
    private Integer sourceCount;

    /**
     * 截至天数距离
     */
    private Map dueDateTimeDistance;

    /**
     * 负责人名称（逗号分隔）
     */
    private String personInChargeName;

    /**
     * 紧急程度
     */
    private int emergency;

    /**
     * 是否隐藏
     */
    private Boolean hide;

    /**
     * 变更子任务id
     */
    private Long startChangedSubTaskId;

    /**
     * 查看次数
     */
    private Integer readCount = 0;

    /**
     * 事件编码
     */
    private String eocCode;

    /**
     * 事件名称
     */
    private String eocName;

    /**
     * EOC类型 唯一，单据异常
     */
    private Integer eocType;

    /**
     * 复合待办id
     */
    private String compositionId;

    /**
     * 来源实体名称
     */
    private String sourceEntityName;

    /**
     * 专案名称
     */
    private String projectName;

    /**
     * 合并数据内容
     */
    private String mergeData;

    /**
     * 模版编码
     */
    private String tmPattern;

    /**
     * 待办备注
     */
    private String remark;

    /**
     * 待办子状态
     */
    private Integer subState;

    /**
     * 待办创建后引擎通知状态
     * */
    private String engineType;

    /**
     * 待办来源，fromWorkFlow：由工作流转换过来的代办
     */
    private String dataFrom;

    /**
     * 待办过期时间
     */
    private String dueTime;

    /**
     * 待办置顶
     * */
    private Boolean pinning;

    /**
     * 待办模块编码与名称
     */
    private String appCode;
    /**
     * Display name paired with appCode; the comment above appCode covers both fields, and nothing
     * in this class keeps the two consistent, so whoever fills the object must set them together.
     */
    private String appName;

    /**
     * 用于对特定流程的权限控制
     * */
    private Boolean hasAppPermission;

}
