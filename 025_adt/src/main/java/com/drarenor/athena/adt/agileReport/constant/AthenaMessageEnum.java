/*
 * Lists the assistant's message types, each with a lookup code, a Chinese display name and a
 * numeric string value. queryTypeEnumByCode turns an incoming code into its constant.
 */
package com.drarenor.athena.adt.agileReport.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 智能助理的消息类型
 */
public enum AthenaMessageEnum {


    DEBUG("debug","debug模式","2"),
    DESIGNER("designer","设计器","3"),
    PARAM("param","param模式","4"),
    METRIC("metric","指标2","5"),
    PANEL("panel","数据看板","6"),
    TARGET("target","指标1","7"),
    MOCK("mock","mock穿透","8"),
    SPECIAL("special","生成式场景","9"),
    SPECIAL_LITE("special_lite","生成式场景lite","10"),
    METRIC_DEBUG("metric_debug","指标debug模式","11"),
    PPT_ANALYZE("ppt_analyze","PPT分析规划","12"),
    PPT_GENERATE("ppt_generate","PPT生成","13"),
    AUTODATA_REPORT("autoData_report","分析师生成报告","14"),
    AUTO_DATA_QUESTION("auto_data_report","分析师问答","15"),
    AI_BOARD_QUESTION("ai_board_question","对话看板问答","16"),
    ATTRIBUTION_SUMMARY("attribution_summary","归因总结","17"),
    ;







    private final String code;
    private final String name;
    private final String value;


    AthenaMessageEnum(String code, String name,String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    /**
     * Matches codes exactly and case-sensitively, so "autoData_report" and "auto_data_report"
     * resolve to different constants. A null, empty or unknown code falls through the loop and
     * yields null, so callers must handle null.
     */
    public static AthenaMessageEnum queryTypeEnumByCode(String code) {
        for (AthenaMessageEnum typeEnum : AthenaMessageEnum.values()) {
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

    /**
     * Values are numeric strings running from "2" to "17"; compare them as strings.
     */
    public String getValue(){return value;}

}
