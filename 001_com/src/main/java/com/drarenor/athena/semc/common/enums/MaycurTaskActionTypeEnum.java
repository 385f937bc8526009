/*
 * Task action types whose string code equals the constant name. @EnumValue makes MyBatis-Plus
 * persist that string and @JsonValue makes Jackson serialise it, so renaming a constant changes
 * neither as long as its string argument stays the same.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MaycurTaskActionTypeEnum {

    PROCESSING("PROCESSING"),
    COMPLETED("COMPLETED"),
    REJECTED("REJECTED"),
    REJECTED_TO_PREVIOUS("REJECTED_TO_PREVIOUS"),
    RECALLED("RECALLED"),
    FORWARD("FORWARD"),
    REVERTED("REVERTED"),
    DELEGATE("DELEGATE"),
    COUNTERSIGN("COUNTERSIGN"),
    DELETE("DELETE"),
    PROCESS_COMPLETED("PROCESS_COMPLETED"),
    BE_REJECTED("BE_REJECTED"),
    CARBON_COPY("CARBON_COPY");

    private MaycurTaskActionTypeEnum(String type){
        this.type = type;
    }

    @EnumValue
    @JsonValue
    private String type;
    public String getType() {
        return type;
    }
}
