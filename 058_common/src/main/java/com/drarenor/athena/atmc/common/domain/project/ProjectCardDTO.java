/*
 * Holds the display data for one project card as a plain Lombok bean. @Data adds accessors,
 * equals, hashCode and toString, and @Builder with the two constructors lets callers set it field
 * by field or all at once. Counts, flags, times, owner and agent, and app and permission data sit
 * side by side, with no logic tying them together.
 */
package com.drarenor.athena.atmc.common.domain.project;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.drarenor.athena.atmc.common.domain.backlog.CardConfigDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ProjectCardDTO {

    /**
     * Primitive fields like this id and the counts below default to 0 or false when unset, so an
     * unset value cannot be told from a real zero.
     */
    private long id;
    @LanguageMark
    private String name;
    private String withName;
    /**
     * 实际开始/计划开始
     */
    private LocalDateTime startTime;
    /**
     * 实际结束/计划结束
     */
    private LocalDateTime endTime;

    /**
     * Lombok names this primitive boolean getter isImportance, while the boxed isOwner field gets
     * getIsOwner.
     */
    private boolean importance;
    private LocalDateTime createTime;
    private long taskCount;//事项数量
    private long emergency;//紧急事项数量
    private long emergencyProjectCount;//包含紧急事项的项目数量
    private long subProjectCount;
    private long subProjectFinishedCount;
    //标识项目是否被改变过，例如项目负责人、项目参与人变动
    private boolean changed;
    /**
     * Boxed, unlike the primitive flags, so it stays null until set.
     */
    private Long changedMainTaskId;

    // the builder does not apply this default; built instances get null
    private Boolean isOwner = false;
    //流程实例负责人
    private String ownerUserId;
    //待办负责人
    private String ownerUserName;

    private String ownerAgentUserId;//流水签核代理人员工编号
    private String ownerAgentUserName;//流水签核代理人名字


    private long readCount;//未读事项数量

    private String tmTaskId;//首次启动时的tm任务id

    private boolean exception;//项目是否异常（是否中断过）

    private boolean overdue;//是否逾期

    private LocalDateTime modifyDate;

    private boolean hasDataChanged;

    /**
     * Each task is an untyped key-value map, and nothing here fixes its keys.
     */
    private List<Map<String, Object>> tasks;


    @LanguageMark
    private String projectName;//项目名字

    private String projectDefWithName;//项目定义名字

    private String tmPattern;//启动流程时的tm模式

    // 项目重大数据类别
    private String majorData;

    private String lastNewSourceIds;

    private String engineType;

    private Boolean reAssignAble;

    private Boolean pinning;

    private String personInCharge;

    private String personInChargeName;

    //项目的匹配来源
    private String dataFrom;

    private String summary;

    private String historyMessage;

    private String searchMessage;

    private boolean interrupt;

    /**
     * A raw Map, so its key and value types are unchecked.
     */
    private Map action;

    private Boolean reassign;

    //是否可以转派工单
    private Boolean handover;

    //界面判断使用  为true时bubbleCard隐藏 不显示气泡卡片
    private Boolean hiddenForUser;

    private Integer submitId;

    //true 有权限
    private Boolean hasAppPermission;
    private String appCode;
    private String appName;
    private String tenantId;
    private Map<String, List<String>> businessMessage;
    private List<CardConfigDTO> cardConfig;
    private String businessMessageSourceMethod;

    private String oldPerformerId;

    private String oldPerformerName;

}
