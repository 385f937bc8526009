/*
 * Data types an action field can take, each with a lowercase code and a display name. Names repeat
 * across constants (NUMBER and NUMERIC are both 数值), so only the code identifies a type; no lookup
 * method is defined here.
 */
package com.drarenor.athena.constant.modelDriven;

public enum ActionFieldDataTypeEnum {

    OBJECT("object","对象"),
    STRING("string","字符串"),

    NUMBER("number","数值"),

    NUMERIC("numeric","数值"),

    BOOLEAN("boolean","布尔"),

    DATE("date","日期"),

    DATETIME("datetime","日期加时间"),

    TIME("time","时间"),

    FILE("file","附件"),

    MULTIPLE("multiple","多选项"),

    JSON("json", "附件");
    private String code;
    private String name;

    ActionFieldDataTypeEnum(String code, String name) {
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
