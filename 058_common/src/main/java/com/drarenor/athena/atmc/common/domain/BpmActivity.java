/*
 * Maps one stored activity of a BPM process instance to a MyBatis-Plus table row, with Lombok
 * generating accessors, chained setters, constructors and a builder. Most columns map directly;
 * the performer list, data, business unit, sign reason and state data are JSON values converted by
 * their declared type handlers on write and, through the auto result map, on read.
 */
package com.drarenor.athena.atmc.common.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.drarenor.athena.atmc.http.domain.BaseEntity;
import com.drarenor.athena.atmc.http.handler.MySqlJsonHandler;
import com.drarenor.athena.atmc.infrastructure.utils.MySqlJsonArrayHandler;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

@Data
@TableName(autoResultMap = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Accessors(chain = true)
public class BpmActivity extends BaseEntity<BpmActivity> {

    /**
     * 版本编号
     */
    private static final long serialVersionUID = -799569784820162198L;

    /**
     * 唯一标识
     */
    @TableId
    private Long id;

    /**
     * bpm流程ID
     */
    private Long bpmProcessId;

    /**
     * bpm流程实例ID
     */
    private String processSerialNumber;

    /**
     * 活动ID
     */
    private String activityId;

    /**
     * 活动名称
     */
    private String activityName;

    /**
     * 创建时间
     */
    private LocalDateTime createTime;

    /**
     * 结束时间
     */
    private LocalDateTime closedTime;

    /**
     * bpmn类型
     */
    private String bpmnType;

    /**
     * 状态
     */
    private Integer state;

    /**
     * 执行者ID
     */
    @TableField(typeHandler = MySqlJsonArrayHandler.class)
    private JSONArray performerId;

    /**
     * 数据
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject data;

    /**
     * 业务单元
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject businessUnit;

    /**
     * 是否异常
     */
    private boolean exception;

    /**
     * 签核原因
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject bpmSignReason;

    /**
     * 活动状态数据
     */
    @TableField(typeHandler = MySqlJsonHandler.class)
    private JSONObject stateData;

    /**
     * 原始代办id
     */
    private Long originalBacklogId;

    /**
     * Unannotated plain string column, read and written as is like the other simple fields.
     */
    private String taskUid;

    /**
     * Has no type handler, so it is stored as plain text.
     */
    private String sourceTaskUid;

    /**
     * 引擎类型
     */
    private String engineType;

    /**
     * 计划结束时间
     */
    private LocalDateTime planEndTime;

    /**
     * tm活动名称
     */
    private String tmActivityName;

    /**
     * 任务类型
     */
    private String taskType;

    /**
     * Carries no annotation, so the value is persisted as plain text in its own column.
     */
    private String proxyToken;

}
