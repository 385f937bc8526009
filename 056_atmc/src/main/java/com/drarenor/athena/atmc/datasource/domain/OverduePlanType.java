/*
 * Overdue handling plans, each mapped to a lowercase code string.
 */
package com.drarenor.athena.atmc.datasource.domain;

/**
 * OverduePlanType
 */
public enum OverduePlanType {
    MESSAGE("message"),
    CHANGE_PERFORMER("change_performer"),
    ASSISTANT("assistant"),
    ADDWORKITEM("addworkitem"),
    DELAY("delay"),
    BY_PASS("by_pass");

    private final String code;

    OverduePlanType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Linear, case-sensitive search: "by_pass" gives BY_PASS, while "BY_PASS" or null throws
     * IllegalArgumentException.
     */
    public static OverduePlanType codeOf(String code) {
        for (OverduePlanType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown plan type " + code);
    }
}
