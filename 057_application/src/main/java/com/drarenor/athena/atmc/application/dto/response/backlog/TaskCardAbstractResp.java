package com.drarenor.athena.atmc.application.dto.response.backlog;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Either the builder or the all-args constructor can build it; backlogId is a primitive long, so
 * an unset id reads as 0, not null.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TaskCardAbstractResp {

    /**
     * 任務Id
     */
    private long backlogId;

    /**
     * 待辦事項
     */
    private List<Map<String, Object>> checkItems;

    /**
     * 待辦摘要
     */
    private Map<String, Object> summaryLayout;

    /**
     * 待辦错误
     */
    private Map<String, Object> error;

    /**
     * 待辦項目列表
     */
    private List<Map<String, Object>> todoItems;

    /**
     * 狀態
     */
    private String operation;

    /**
     * 待辦摘要字串（新）
     */
    private String summaryLayoutStr;

    /**
     * 任務歷程訊息
     */
    private String historyMessage;

}
