/*
 * SSO source types with lowercase string codes. MyBatis-Plus persists these strings through
 * @EnumValue and IEnum getValue.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * sso来源类型
 */
public enum SsoSourceTypeEnum implements IEnum<String> {

    MANUAL("manual"),
    PREPARE("prepare");

    @EnumValue
    private String type;

    SsoSourceTypeEnum(String type){
        this.type = type;
    }

    @Override
    public String getValue() {
        return this.type;
    }
}
