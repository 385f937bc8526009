/*
 * Integration codes whose string equals the constant name. @EnumValue makes MyBatis-Plus store it,
 * and @JsonValue makes Jackson serialise it.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.fasterxml.jackson.annotation.JsonValue;

public enum MaycurCodeEnum {

    MAYCUR_APPROVALS("MAYCUR_APPROVALS"),//对接类型 审批
    MAYCUR_CLOUD("MAYCUR_CLOUD");//生态

    @EnumValue
    @JsonValue
    private String type;

    MaycurCodeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }
}
