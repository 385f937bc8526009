/*
 * Maps each operation to a code string and a Chinese display name, and getEnum resolves a code
 * back to its constant.
 */
package com.drarenor.athena.agiledataquery.synonym.enums;

public enum OperationEnum {

    GET("detail.get","查询"),
    CREATE("create","创建"),
    UPDATE("update","更新"),
    DELETE("delete","删除"),
    VALID("valid","生效"),
    INVALID("invalid","失效");

    private String code;
    private String name;

    private OperationEnum(String code, String name) {
        this.code=code;
        this.name=name;
    }
    public String getCode() {
        return code;
    }
    public String getName() {
        return name;
    }
    /**
     * Scans all six constants in order and returns null when no code matches, including when the
     * argument is null.
     */
    public static OperationEnum getEnum(String code) {
        for(OperationEnum enums : values()) {
            if(enums.getCode().equals(code)) {
                return enums;
            }
        }
        return null;
    }
}
