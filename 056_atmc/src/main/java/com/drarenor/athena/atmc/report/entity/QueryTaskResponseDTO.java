/*
 * Carries one task's details back to a caller as a plain data holder: identity, closed and overdue
 * flags, planned and actual times, performer, business key-value maps, project owner and ids, and
 * its sign-off history. That history nests two levels: each task holds a list of approval
 * activities, and each activity holds a list of work items. Lombok generates accessors, equals,
 * hashCode, toString, a builder and no-argument and all-argument constructors for all three
 * classes, so no logic lives here. Every field is a boxed or reference type and may be left null.
 */
package com.drarenor.athena.atmc.report.entity;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * <p>任务信息响应消息体</p>
 * 任务的具体信息。包括任务编号、项目负责人、实际结束时间、任务名字及id等信息
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryTaskResponseDTO {

    /**
     * 任务id
     */
    private Long taskId;

    /**
     * 任务编码
     */
    private String taskCode;

    /**
     * 任务是否关闭
     */
    private Boolean closed;

    /**
     * 任务名称
     */
    @LanguageMark
    private String taskName;

    /**
     * 任务计划开始时间
     */
    private LocalDateTime taskPlanStartTime;

    /**
     * 任务计划结束时间
     */
    private LocalDateTime taskPlanEndTime;

    /**
     * 任务执行人id
     */
    private String taskPerformerId;

    /**
     * 任务执行人
     */
    private String taskPerformerName;

    /**
     * 任务实际结束时间
     */
    private LocalDateTime taskActualEndTime;

    /**
     * 任务映射的业务key-value
     */
    private List<Map> taskBusinessKeys;

    /**
     * 任务是否逾期
     */
    private Boolean taskOverdue;

    /**
     * 任务签核
     */
    private List<QueryTaskResponseTaskApproval> taskApprovals;

    /**
     * 项目负责人id
     */
    private String projectPersonInChargeId;

    /**
     * 项目负责人
     */
    private String projectPersonInChargeName;

    /**
     * 项目id
     */
    private Long projectId;

    /**
     * 根项目id
     */
    private Long mainProjectId;

    /**
     * One approval activity of the task, keyed by activity id and name, with its work items in
     * workitemList; its state is a bare Integer whose codes are not defined here.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class QueryTaskResponseTaskApproval {

        /**
         * 签核活动ID
         */
        private String bpmActivityId;

        /**
         * 签核活动名称
         */
        private String bpmActivityName;

        /**
         * 签核状态
         */
        private Integer state;

        /**
         * 工作项列表
         */
        private List<QueryTaskResponseWorkitem> workitemList;

    }

    /**
     * One work item inside an approval activity: who performed it, when it was created and closed,
     * its Integer state, a comment and a signature picture held as a String.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class QueryTaskResponseWorkitem {

        /**
         * 创建时间
         */
        private LocalDateTime createTime;

        /**
         * 关闭时间
         */
        private LocalDateTime closedTime;

        /**
         * 执行人id
         */
        private String performerId;

        /**
         * 执行人
         */
        private String performerName;

        /**
         * 状态
         */
        private Integer state;

        /**
         * 批注
         */
        private String comment;

        /**
         * 签名图片
         */
        private String signaturePicture;

    }
}
