/*
 * Maps each data type to its display text. One lookup goes from the enum name to the text, and the
 * other from the text back to the constant.
 */
package com.drarenor.athena.constant;

/**
 * 数据类型
 * */

public enum DataTypeEnum {
    NUMBER("Number"),
    STRING("String"),
    MAP("Map"),
    BOOLEAN("Boolean");

    private String value;

    DataTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static String getValueByName(String name) {
        // This loop walks DataTypeEnum and returns null when no name matches.
        for (DataTypeEnum enums: DataTypeEnum.values()) {
            if (enums.name().equals(name)) {
                return enums.getValue();
            }
        }
        return null;
    }

    /**
     * Matches on the display text, not the name. getName("Map") returns MAP, but getName("MAP")
     * returns null, and a null argument also returns null.
     */
    public static DataTypeEnum getName(String value) {
        for (DataTypeEnum enums: DataTypeEnum.values()) {
            if (enums.value.equals(value)) {
                return enums;
            }
        }
        return null;
    }
}
