package com.drarenor.athena.datamap.povo.monitorrule;

/**
 * 数据监控规则分类
 */
public enum MonitorRuleCategoryEnum {
    /**
     * 扫描类監控
     */
    SCAN,
    /**
     * api类規則, 有參數
     */
    API,
    /**
     * 排程時間監控
     */
    SCHEDULE,
    /**
     * 即時報表
     */
    REPORT,
    /**
     * Mysql存储过程
     */
    PROCEDURE,

    /**
     * Mysql单个sql脚本
     */
    SQL_SCRIPT,
    /**
     * Mysql标准CDC
     */
    CDC,

    /**
     * 字段校验
     */
    CHECK_SUM,

    /**
     * MQTT scada规则
     */
    MQTT,

}
