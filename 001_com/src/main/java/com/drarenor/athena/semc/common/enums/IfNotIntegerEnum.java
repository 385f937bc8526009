/*
 * Yes/no flag expressed as the integers 1 and 0 through getValue.
 */
package com.drarenor.athena.semc.common.enums;

public enum IfNotIntegerEnum {
    YES(1),
    NO(0);

    private Integer value;

    IfNotIntegerEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
