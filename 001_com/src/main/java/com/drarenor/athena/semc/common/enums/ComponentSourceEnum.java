/*
 * Component sources as integer codes: the custom source is 0 and the preset source is 1.
 */
package com.drarenor.athena.semc.common.enums;

public enum ComponentSourceEnum {
    LABEL_SYSTEM_PRE(1),
    LABEL_SYSTEM_CUSTOM(0);

    private final Integer code;

    ComponentSourceEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return this.code;
    }
}
