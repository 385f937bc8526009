package com.drarenor.athena.atmc.devops.model;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;

/**
 * @description: 开发作业工单任务操作 MQ消息DTO
 */
@Builder
@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class DevopsTaskOperationMqDTO {

    /**
     * 认证用户
     */
    private AuthoredUser authoredUser;

    /**
     * 应用ID
     */
    private String appId;

    /**
     * traceID
     */
    private String traceId;

    /**
     * 执行人ID
     */
    private List<String> performerId;

    /**
     * 执行人名称
     */
    private List<String> performerName;

    /**
     * 活动节点uid
     */
    private String activityUID;

    /**
     * 活动节点类型
     */
    private String activityType;

    /**
     * 活动节点名称
     */
    private String activityName;

    /**
     * 流程实例序号
     */
    private String processSerialNumber;

    /**
     * 业务单号ID
     */
    private String sourceNo;

    /**
     * 任务UID
     */
    private String taskUid;

    /**
     * 开发作业工单任务中心卡card ID
     */
    private Long taskCardId;

    /**
     * 操作类型
     */
    private String operate;

    /**
     * 操作时间
     */
    private LocalDateTime operateTime;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 执行人类型
     */
    private Integer performerType;

    /**
     * 代理执行人ID
     */
    private String agentPerformerId;

    /**
     * 代理执行人名称
     */
    private String agentPerformerName;

    /**
     * 自定义对象
     */
    private CustomDTO custom;
}
