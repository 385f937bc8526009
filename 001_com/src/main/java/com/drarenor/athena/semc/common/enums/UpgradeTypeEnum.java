/*
 * Upgrade note types, 0 and 1. MyBatis-Plus stores the integer via @EnumValue and exposes it
 * through IEnum getValue.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 升级说明类型
 */
public enum UpgradeTypeEnum implements IEnum<Integer> {

    UPGRADE_INSTRUCTIONS(0),//升级说明
    IMPT_GRADE(1);//重大升级

    @EnumValue
    private Integer type;

    UpgradeTypeEnum(Integer type){
        this.type = type;

    }

    @Override
    public Integer getValue() {
        return this.type;
    }
}
