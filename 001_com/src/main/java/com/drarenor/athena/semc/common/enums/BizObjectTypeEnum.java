/*
 * Business object types. The integer code is the column value MyBatis-Plus stores via @EnumValue,
 * and it is also what the IEnum getValue contract returns.
 */
package com.drarenor.athena.semc.common.enums;

import com.baomidou.mybatisplus.annotation.EnumValue;
import com.baomidou.mybatisplus.annotation.IEnum;

/**
 * 业务对象类型
 */
public enum BizObjectTypeEnum implements IEnum<Integer> {

    FINE_REPORT(1),//帆软报表
    APPlICATION_MANAGEMENT(2);//应用管理

    @EnumValue
    private Integer type;

    BizObjectTypeEnum(Integer type){
        this.type = type;
    }

    @Override
    public Integer getValue() {
        return this.type;
    }
}
