/*
 * Flow steps shown in the answer stream. Each has a numeric flow event type, a tool type string,
 * and titles in simplified and traditional Chinese; getTitle picks the title that matches the
 * stream's language.
 */
package com.drarenor.athena.ania.common.enums;

import com.drarenor.athena.ania.knowledge.server.dto.SseEventParams;

/**
 * Steps of an intent flow as shown in the stream: flow event type and tool type.
 */
public enum SseFlowToolTypeEnum {

    INTENT_UNDERSTANDING(1, "intent_understanding", "意图理解", "意圖理解"),

    TRANSACTIONAL_SCENARIO_CALL(2, "transactional_scenario_call", "事务场景调用", "事務場景調用"),

    WORKFLOW_INVOCATION(3, "workflow_invocation", "工作流调用", "工作流調用"),

    KNOWLEDGE_BASE_QUERY_CALL(4, "knowledge_base_query_call", "知识库查询", "知識庫查詢"),

    /**
     * Constants five to seven share the tool type and titles of WORKFLOW_INVOCATION, so only their
     * flow event type tells them apart.
     */
    WORKFLOW_INVOCATION_CREATE(5, "workflow_invocation", "工作流调用", "工作流調用"),

    WORKFLOW_INVOCATION_REPLY(6, "workflow_invocation", "工作流调用", "工作流調用"),

    WORKFLOW_INVOCATION_SPECIFY_REPLY(7, "workflow_invocation", "工作流调用", "工作流調用");

    private final Integer flowEventType;

    private final String type;

    private final String titleCn;

    private final String titleTw;

    SseFlowToolTypeEnum(Integer flowEventType, String type, String titleCn, String titleTw) {
        this.flowEventType = flowEventType;
        this.type = type;
        this.titleCn = titleCn;
        this.titleTw = titleTw;
    }

    /**
     * The step's title in the language of the chat.
     */
    public String getTitle(SseEventParams sseEventParams) {
        // Only zh_TW or zh-TW, in any letter case, gets the traditional title; a blank or any
        // other language falls back to the simplified one.
        return LocalsEnum.isTw(sseEventParams.getLanguage()) ? titleTw : titleCn;
    }

    public Integer getFlowEventType() {
        return flowEventType;
    }

    public String getType() {
        return type;
    }
}
