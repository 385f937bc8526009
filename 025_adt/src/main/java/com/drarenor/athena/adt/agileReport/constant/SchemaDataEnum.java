/*
 * Maps the route codes returned by question recognition to service types, each carrying a display
 * name and a numeric value string. Lookup by code is a linear scan over every constant.
 */
package com.drarenor.athena.adt.agileReport.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 问题识别(querySchema)的服务类型, code 与 querySchema 返回的路由标识一致
 */
public enum SchemaDataEnum {

    DEBUG("debug","debug模式","2"),
    DESIGNER("designer","设计器","3"),
    PARAM("param","param模式","4"),
    METRIC("metric","指标","5"),
    DATASET("dataset","数据集","6"),
    METRIC_APP("metric_app","指标应用","7"),
    MOCK("mock","mock穿透","8"),
    SPECIAL("special","生成式场景","9"),
    SPECIAL_LITE("special_lite","生成式场景lite","10"),
    METRIC_DEBUG("metric_debug","指标debug模式","11"),
    PPT_ANALYZE("ppt_Analyze","PPT分析规划","12"),
    PPT_GENERATE("ppt_Generate","PPT生成","13"),
    /**
     * Values are not unique: PPT_GENERATE and PPT_PROCESS both carry "13", and the two AI board
     * constants both carry "16".
     */
    PPT_PROCESS("ppt_process","PPT处理","13"),
    AUTODATA_REPORT("autoData_report","分析师生成报告","14"),
    AUTO_DATA_QUESTION("auto_data_question","分析师问答","15"),
    AI_BOARD_QUESTION("ai_board_question","对话看板问答","16"),
    AI_BOARD_ANALYZE("ai_board_analyze","对话看板分析","16"),
    ATTRIBUTION_SUMMARY("attribution_summary","归因总结","17"),
    ;

    private final String code;
    private final String name;
    private final String value;

    SchemaDataEnum(String code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    /**
     * Returns the first constant whose code matches exactly and case-sensitively, so "ppt_analyze"
     * does not find "ppt_Analyze". A null, empty or unknown code yields null.
     */
    public static SchemaDataEnum queryTypeEnumByCode(String code) {
        for (SchemaDataEnum typeEnum : SchemaDataEnum.values()) {
            if (StringUtils.isNotEmpty(code) && typeEnum.code.equals(code)) {
                return typeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
