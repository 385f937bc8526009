/*
 * Holds one pending backlog item as a plain data carrier with no behaviour of its own. It groups
 * the item's identifiers, its current performer and agent, the previous performer and agent,
 * timing values and work item maps. Most times are kept as strings, while the planned-end bounds
 * are LocalDateTime values. Flags mark whether the item is closed and whether it is merged.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, including the
 * mutable workitemList. Because closed is a primitive boolean, it defaults to false and its getter
 * is isClosed(). The wrapper Booleans merge and performerState can stay null, and their getters
 * are getMerge() and getPerformerState().
 */
@Data
public class BacklogData {

    /**
     * 待辦事件編號
     */
    private Long backlogId;

    /**
     *送審流程模板編號
     */
    private Integer submitId;

    /**
     * 待辦事件名稱
     */
    private String backlogName;

    /**
     * 節點目標執行租戶ID
     */
    private String targetTenantId;

    /**
     * 任務執行人帳號
     */
    private String performerId;

    /**
     * 執行人狀態(true: 執行, false: 停用)
     */
    private Boolean performerState;

    /**
     * 任務執行人名稱
     */
    private String performerName;

    /**
     * 任務代理人帳號
     */
    private String performerAgentId;

    /**
     *
     * 任務代理人名稱
     */
    private String performerAgentName;

    /**
     * 任務前一執行接口帳號
     */
    private String prePerformerId;

    /**
     * 任務前一執行接口名稱
     */
    private String prePerformerName;

    /**
     * 任務前一執行接口之代理人帳號
     */
    private String preAgentPerformerId;

    /**
     * 任務前一執行接口之代理人名稱
     */
    private String preAgentPerformerName;

    /**
     * 任務前一執行接口類型:
     *     0 執行人
     *     1 代理人
     *     2 提交人
     *
     */
    private Integer prePerformerType;

    /**
     * 已讀
     */
    private Integer readCount;

    /**
     * 任務開始時間
     */
    private String startTime;

    /**
     * 任務計劃結束時間
     */
    private String planEndTime;

    /**
     * 任務結束時間
     */
    private String endTime;

    /**
     * 剩餘時間
     */
    private String remainTime;

    /**
     * 超期時間
     */
    private String overdueDate;

    /**
     * 任務實體
     */
    private List<Map<String, Object>> workitemList;

    /**
     * 完成時的關卡ID
     */
    private String finishedActionId;

    /**
     * 是否結案：true:結案
     */
    private boolean closed;

    /**
     * BPM 簽核、駁回理由(回傳格式:日期_申請人_簽核理由;      ...)
     */
    private String bpmSignReason;

    /**
     *PTM待辦編號
     */
    private Long ptmBacklogId;

    /**
     * PTM待辦事項編號
     */
    private Long ptmWorkItemId;

    /**
     * 是否合併：true:PTM;false:專案
     */
    private Boolean merge;

    /**
     * 預計完成最小時間
     */
    private LocalDateTime planEndTimeMin;

    /**
     * 預計完成最大時間
     */
    private LocalDateTime planEndTimeMax;

    /**
     * 建立類型 type分為：0：BPM；1:專案；2：PTM；3:CEC 4:FO(空白表示無值)
     */
    private Integer createType;

    /**
     * 執行ID
     */
    private String backlogPerformId;

}
