/*
 * Enumerates the two sources a question can come from, each with a code string and a display name
 * exposed through getters.
 */
package com.drarenor.athena.adt.agileReport.constant;

/**
 * 敏捷数据提问来源
 */
public enum AgileDataSourceEnum {

    QUERY("query","问数"),
    DEBUG_MODEL("debug_model","调试模式"),
    ;

    private final String code;
    private final String name;

    AgileDataSourceEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
