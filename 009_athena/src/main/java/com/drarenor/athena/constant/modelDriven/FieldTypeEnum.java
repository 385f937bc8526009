/*
 * Kinds of model field with display names; each code equals its constant name, so
 * FieldTypeEnum.valueOf(code) resolves it, while QUOTE and QUOTE_QUERY share the name 引用.
 */
package com.drarenor.athena.constant.modelDriven;

public enum FieldTypeEnum {
    SIMPLE("SIMPLE", "简单"),
    QUOTE("QUOTE", "引用"),
    QUOTE_QUERY("QUOTE_QUERY", "引用"),
    COLLECTION("COLLECTION", "集合"),
    LOGIC("LOGIC", "逻辑字段"),
    GROUP("GROUP", "分组"),
    OPERATE("OPERATE", "运算字段");

    private String code;
    private String name;

    FieldTypeEnum(String code, String name) {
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
