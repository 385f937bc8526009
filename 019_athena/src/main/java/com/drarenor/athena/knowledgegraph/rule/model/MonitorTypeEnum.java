package com.drarenor.athena.knowledgegraph.rule.model;

/**
 * What event or schedule a monitor rule reacts to.
 */
public enum MonitorTypeEnum {

    /**
     * 资料创建
     */
    CREATED,

    /**
     * 资料审核通过
     */
    APPROVED,

    /**
     * 资料修改
     */
    MODIFIED,

    /**
     * 自定义
     */
    CUSTOM,

    /**
     * 绑定商品规则
     */
    ATHENA,

    /**
     * 时间排程
     */
    SCHEDULE,

    /**
     * 报表排程
     */
    REPORT,

    /**
     * 资料创建或修改
     */
    CREATED_OR_MODIFIED,

    /**
     * 存储程序二开
     */
    PROCEDURE,

    /**
     * sql脚本二开
     */
    SQL_SCRIPT,

    /**
     * MySQL插件二开
     */
    CDC,

    /**
     * MQTT事件订阅
     */
    MQTT,

}
