/*
 * Sign categories, each with an integer value and a short lowercase name used for parsing.
 */
package com.drarenor.athena.atmc.common.enums;

/**
 * SignCategory
 */
public enum SignCategory {
    SINGLE(1, "single"),
    SIGNOR(2, "or"),
    SIGNAND(3, "and");

    private final Integer value;
    private final String name;

    SignCategory(Integer value, String name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches either the short name or the constant name, ignoring case, so "OR" and "SIGNOR" both
     * give SIGNOR; null or unknown text falls back to SINGLE.
     */
    public static SignCategory parse(String name) {
        for (SignCategory category : values()) {
            if (category.name.equalsIgnoreCase(name) || category.name().equalsIgnoreCase(name)) {
                return category;
            }
        }
        return SINGLE;
    }
}
