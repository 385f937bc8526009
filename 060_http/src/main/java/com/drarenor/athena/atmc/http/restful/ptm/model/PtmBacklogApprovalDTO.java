/*
 * Holds one backlog approval record as plain data: who started it, when it opened and closed, its
 * project and task codes, and an ordered list of approval nodes. Each node in turn holds its work
 * items, and each work item holds its attachments. Lombok generates all accessors, builders,
 * equality and both constructors for the outer class and its two nested classes, so nothing here
 * checks or fills values.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * The all-args constructor takes fields in declaration order, so moving a field changes its
 * signature; the builder avoids that. The no-args constructor and the builder leave unset fields
 * null, lists included. Equality compares every field, nested lists too.
 */
@AllArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@Setter
@Getter
public class PtmBacklogApprovalDTO {
    //发起人
    private String initiator;
    //审批发起时间
    private LocalDateTime initiatorCreateTime;
    //审批结束时间
    private LocalDateTime initiatorClosedTime;
    //项目编号
    private String projectDefCode;
    //任务编号
    private String taskDefCode;
    //审批流程列表
    private List<SignProcess> signProcess;

    /**
     * 工作项
     */
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Builder
    @NoArgsConstructor
    @Setter
    @Getter
    public static class WorkItem {
        //工作项OID
        private String workitemId;
        //真实审批用户id
        private String agentPerformerId;
        //小状态
        private Integer subState;
        //任务创建时间
        private LocalDateTime createTime;
        //审批人
        private String performerName;
        //任务创建类型 0正常
        private Integer createType;
        //审批意见
        private String comment;
        //审批状态 0:未开始
        private Integer state;
        //待审批用户
        private String performerId;
        // 0:用户, 1:群组, 2:角色
        private Integer performerType;
        //完成时间
        private LocalDateTime closedTime;
        // 附件
        private List<ApprovelAttachmentDTO> attachments;
    }

    /**
     * 审批流程节点
     */
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    @Builder
    @NoArgsConstructor
    @Setter
    @Getter
    public static class SignProcess {
        //是否是发起人标志
        private Boolean initiatorNode;
        //发起者用户编码
        private String initiatorId;
        //bpm 活动节点OID
        private String bpmActivityOID;
        //审批节点id
        private String activityId;
        //节点名称
        private String activityName;
        //审批方式
        private String signType;
        //启动时间
        private LocalDateTime startTime;
        //完成时间
        private LocalDateTime completedTime;
        //抄送人
        private Map informer;
        //审批状态 0:未开始
        private Integer state;
        //小状态
        private Integer subState;
        //工作项列表
        private List<WorkItem> workitemList;
        /** 抄送人列表 */
        private String noticeInformer;
    }
}
