/*
 * Lists the agile data service types, each with a code and a Chinese name, and finds a type by its
 * exact code.
 */
package com.drarenor.athena.adt.agileReport.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 敏捷数据的服务类型(AGILE_DATA_QUESTION 表 service_type)
 */
public enum AgileDataEnum {

    METRIC("metric","指标"),
    /**
     * Its code, dataFlow, differs from the constant's name, so look it up by code rather than with
     * valueOf.
     */
    DESIGNER("dataFlow","设计器"),
    MOCK("mock","mock穿透"),
    SPECIAL("special","生成式场景"),
    DATASET("dataset","数据集"),
    PPT_ANALYZE("ppt_Analyze","PPT分析规划"),
    PPT_PROCESS("ppt_process","PPT处理"),
    AUTODATA_REPORT("autoData_report","分析师生成报告"),
    AI_BOARD_ANALYZE("ai_board_analyze","对话看板分析"),
    AI_BOARD_QUESTION("ai_board_question","对话看板问答"),
    ;

    private final String code;
    private final String name;

    AgileDataEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Codes are compared exactly and case-sensitively, so ppt_analyze does not find PPT_ANALYZE,
     * whose code is ppt_Analyze. A null, empty or unknown code returns null.
     */
    public static AgileDataEnum queryTypeEnumByCode(String code) {
        for (AgileDataEnum typeEnum : AgileDataEnum.values()) {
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
}
