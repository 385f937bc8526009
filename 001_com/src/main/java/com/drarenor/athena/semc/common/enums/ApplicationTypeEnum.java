/*
 * Application types with integer codes 1 to 5. @EnumValue makes MyBatis-Plus store that code, and
 * @JsonValue makes Jackson write it as the JSON value instead of the constant name.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 应用类型
 */
public enum  ApplicationTypeEnum {
    BS_APPLICATION(1),//bs应用
    CS_APPLICATION(2),//cs应用
    PRESET_APPLICATION(3),//预置应用
    IAM_APPLICATION(4),//自建应用
    VIRTUAL_APPLICATION(5);


    @EnumValue
    @JsonValue
    private Integer type;

    ApplicationTypeEnum(Integer type){
        this.type = type;
    }

    public Integer getType(){
        return this.type;
    }
}
