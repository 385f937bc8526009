package com.drarenor.athena.executionengine.enumtype;

/**
 * Data types of action parameters, as ThemeMap names them in data_type.
 */
public enum ValueTypeEnum {
    STRING("string"),
    NUMERIC("numeric"),
    BOOLEAN("boolean"),
    DATE("date"),
    DATETIME("datetime"),
    OBJECT("object"),
    ARRAY("array");

    private final String type;

    ValueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * An unknown or missing type counts as a string.
     */
    public static ValueTypeEnum getEnumByType(String type) {
        for (ValueTypeEnum value : values()) {
            // Matching ignores case, so "DATE" gives DATE. A null type matches nothing and falls
            // through to STRING.
            if (value.type.equalsIgnoreCase(type)) {
                return value;
            }
        }
        return STRING;
    }
}
