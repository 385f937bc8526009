package com.drarenor.athena.knowledgegraph.rule.model;

/**
 * Category of a monitor rule; handlers are chosen by it.
 */
public enum MonitorRuleCategoryEnum {

    /**
     * 资料扫描
     */
    SCAN,

    /**
     * api呼叫
     */
    API,

    /**
     * 排程
     */
    SCHEDULE,

    /**
     * 报表实体表
     */
    REPORT,

    /**
     * 报表存储程序二开方式
     */
    PROCEDURE,

    /**
     * 报表sql脚本二开方式
     */
    SQL_SCRIPT,

    /**
     * 报表变化量二开方式
     */
    CDC,

    /**
     * 报表实时计算二开方式
     */
    CHECK_SUM,

    /**
     * MQTT
     */
    MQTT,
}
