/*
 * Converts between the stored integer code and its enum constant.
 */
package com.drarenor.athena.semc.common.enums;

/**
 * 租户属性数据类型，code 存于属性定义，dataType 为属性值的 Java 类型
 */
public enum AttributeDataTypeEnum {

    /**
     * VARCHAR and TEXT both map to String, so the Java type alone cannot tell them apart. DECIMAL
     * yields Double, and DATETIME yields java.sql.Date.
     */
    BOOLEAN(1, Boolean.class),
    VARCHAR(2, String.class),
    TEXT(3, String.class),
    INT(4, Integer.class),
    DECIMAL(5, Double.class),
    DATETIME(6, java.sql.Date.class);

    private final Integer code;

    private final Class<?> dataType;

    AttributeDataTypeEnum(Integer code, Class<?> dataType) {
        this.code = code;
        this.dataType = dataType;
    }

    public Integer getCode() {
        return code;
    }

    public Class<?> getDataType() {
        return dataType;
    }

    /**
     * Scans values() in order. For example, fromCode(4) returns INT. An unknown or null code
     * matches no constant, because Integer.equals(null) is false, so the result is null.
     */
    public static AttributeDataTypeEnum fromCode(Integer code) {
        for (AttributeDataTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
