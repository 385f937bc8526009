/*
 * Names the three callback operations, each with a lowercase code and a display description.
 */
package com.drarenor.athena.constant.enumconstant;

import lombok.Getter;
import lombok.Setter;

public enum CallBackOperateEnum {
    ADD("add", "创建"),
    UPDATE("update", "更新"),
    DELETE("delete", "删除");

    CallBackOperateEnum(String code, String describe) {
        this.code = code;
        this.describe = describe;
    }

    /**
     * Lombok generates a getter and setter for this field only; describe has no accessor here.
     */
    @Getter
    @Setter
    private String code;

    private String describe;
}
